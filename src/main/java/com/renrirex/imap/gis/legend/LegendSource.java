package com.renrirex.imap.gis.legend;

/**
 * 图层、图例集合
 */
public class LegendSource {
	/** 图层ID */
	public int LayerID;

	/** 图层名称 */
	public String LayerName;

	/** 图层图例资源URL */
	public String imageURL;

	/** 图层节点级别 */
	public int	Level;

	/**
	 * True when the layer's list item holds a nested <ul> of sublayers.
	 */
	public boolean	hasChildren;
}
