/*
 * Reads the layer directory of a map service page with Jsoup and turns its nested <ul>/<li> lists
 * into a flat list of LegendSource entries. parseLayer fetches the page and hands the first <ul>
 * to inParseLayer, which walks each <li>, records its link through inParseLayerNode and recurses
 * into a nested <ul> one level deeper. Entries are appended parent first, in document order, with
 * their nesting depth and whether they have children, which is the order GenerateHTML.generateJSON
 * depends on. imageURL is left empty for ParseLegend to fill.
 */
package com.renrirex.imap.gis.legend;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 解析服务图层目录
 */
public class ParseLayer {
    /**
     * 中间解析函数
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @param root
     * @param nLevel
     * @return
     */
    private boolean inParseLayer(String baseUrl, String mapPath, ArrayList<LegendSource> list, Element root, int nLevel) {
        // Each child of root is expected to be an <li> whose first element is the layer link and
        // whose optional second element is a nested <ul> of sublayers.
        Elements nodes = root.children();
        for (int i = 0; i < nodes.size(); i++) {
            Element node = nodes.get(i);
            Elements li_childs = node.children();
            if (li_childs.size() < 1) {
                // Stops this level at the first <li> with no child elements; entries already
                // appended, including earlier siblings' subtrees, stay in the list, and the
                // recursive caller ignores this result.
                return false;
            }

            Element mURL = li_childs.get(0);
            if (li_childs.size() < 2) {
                // 子节点不存在<ul>
                inParseLayerNode(baseUrl, mapPath, list, mURL, nLevel, false);
            } else {
                Element mUl = li_childs.get(1);

                // The parent is appended before its subtree, so groups always precede their
                // members in the list.
                inParseLayerNode(baseUrl, mapPath, list, mURL, nLevel, true);
                inParseLayer(baseUrl, mapPath, list, mUl, nLevel + 1);
            }
        }
        return true;
    }

    /**
     * 中间解析函数
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @param root
     * @param nLevel
     * @return
     */
    private boolean inParseLayer(String baseUrl, String mapPath, LegendSource[] list, Element root, int nLevel) {
        Elements nodes = root.children();
        for (int i = 0; i < nodes.size(); i++) {
            Element node = nodes.get(i);
            Elements li_childs = node.children();
            if (li_childs.size() < 1) {
                return false;
            }

            Element mURL = li_childs.get(0);
            if (li_childs.size() < 2) {
                // 子节点不存在<ul>
                inParseLayerNode(baseUrl, mapPath, list, mURL, nLevel);
            } else {
                Element mUl = li_childs.get(1);
                inParseLayerNode(baseUrl, mapPath, list, mURL, nLevel);
                inParseLayer(baseUrl, mapPath, list, mUl, nLevel + 1);
            }
        }
        return true;
    }

    /**
     * 图层节点解析函数
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @param nd
     * @param nLevel
     * @return
     */
    private boolean inParseLayerNode(String baseUrl, String mapPath, ArrayList<LegendSource> list, Element nd,
            int nLevel, boolean hasChildren) {
        boolean bRet = false;
        int nPathLen = mapPath.length();
        String href = nd.attr("href");
        if (href.startsWith(mapPath)) {
            // Skips mapPath and the following slash, e.g. href <mapPath>/3 gives layer 3; the
            // remainder has to be a plain integer or Integer.valueOf throws NumberFormatException.
            String layer = href.substring(nPathLen + 1);
            System.out.println("[" + nLevel + "]a : " + layer + ", " + nd.text());
            LegendSource mLegendSource = new LegendSource();
            // LayerID comes from the link, not from the list position, and ParseLegend later
            // matches images against it.
            mLegendSource.LayerID = Integer.valueOf(layer);
            mLegendSource.Level = nLevel;
            mLegendSource.LayerName = nd.text();
            mLegendSource.imageURL = "";
            mLegendSource.hasChildren = hasChildren;
            list.add(mLegendSource);
        } else {
            // Links outside mapPath are printed and skipped, adding no entry.
            System.out.println("error");
            bRet = false;
        }

        bRet = true;
        return bRet;
    }

    /**
     * 图层节点解析函数
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @param nd
     * @param nLevel
     * @return
     */
    private boolean inParseLayerNode(String baseUrl, String mapPath, LegendSource[] list, Element nd, int nLevel) {
        boolean bRet = false;
        int nPathLen = mapPath.length();
        String href = nd.attr("href");
        if (href.startsWith(mapPath)) {
            String layer = href.substring(nPathLen + 1);
            System.out.println("[" + nLevel + "]a : " + layer + ", " + nd.text());
        } else {
            System.out.println("error");
            bRet = false;
        }

        bRet = true;
        return bRet;
    }

    /**
     * Runs only the directory parse against args[0] or the default server and discards the list;
     * the printed lines show each entry's level, ID and name.
     */
    public static void main(String[] args) {
        // 测试函数
        ParseLayer mParseLayer = new ParseLayer();

        String strURL = args.length > 0 ? args[0] : "http://203.0.113.10:6080";
        String strPath = "/arcgis/rest/services/Releases/ExamplePipes2D/MapServer";
        mParseLayer.parseLayer(strURL, strPath, new ArrayList<LegendSource>());
    }

    /**
     * 解析服务图层图例及目录结构
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @return
     */
    private boolean parseLayer(String baseUrl, String mapPath, LegendSource[] list) {
        boolean bRet = false;
        int nPathLen = mapPath.length();
        String legendURL = baseUrl + mapPath;
        try {
            Elements ulJQ = Jsoup.connect(legendURL).get().select("ul");
            System.out.println("ul count : " + ulJQ.size());
            if (ulJQ.size() < 1) {
                bRet = false;
                return bRet;
            }

            Element root = ulJQ.get(0);
            bRet = inParseLayer(baseUrl, mapPath, list, root, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        bRet = true;

        return bRet;
    }

    /**
     * 解析服务图层图例及目录结构
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @return
     */
    public boolean parseLayer(String baseUrl, String mapPath, ArrayList<LegendSource> list) {
        boolean bRet = false;
        int nPathLen = mapPath.length();
        String legendURL = baseUrl + mapPath;
        try {
            // Connects with Jsoup's default settings and takes every <ul> on the page; the first
            // in document order is treated as the root of the layer tree.
            Elements ulJQ = Jsoup.connect(legendURL).get().select("ul");
            System.out.println("ul count : " + ulJQ.size());
            if (ulJQ.size() < 1) {
                bRet = false;
                return bRet;
            }

            Element root = ulJQ.get(0);
            bRet = inParseLayer(baseUrl, mapPath, list, root, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Only a page without any <ul>, or a fetch error, returns false.
        bRet = true;

        return bRet;
    }
}
