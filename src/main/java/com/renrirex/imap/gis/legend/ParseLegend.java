/*
 * Attaches legend image URLs to LegendSource entries already built by ParseLayer. parseLegend
 * fetches the service's /legend page, reads the src of every <img>, pulls the layer ID out of each
 * path, finds the matching entry in the list and sets its imageURL to the server root plus that
 * path. main shows the required order: parse layers into a list first, then pass the same list
 * here.
 */
package com.renrirex.imap.gis.legend;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;

public class ParseLegend {

    /**
     * 主应用函数
     * 
     * @param args
     */
    public static void main(String[] args) {
        ParseLayer mParseLayer = new ParseLayer();
        ArrayList<LegendSource> list = new ArrayList<LegendSource>();
        String strURL = args.length > 0 ? args[0] : "http://203.0.113.10:6080";
        String strPath = "/arcgis/rest/services/Releases/ExamplePipes2D/MapServer";
        mParseLayer.parseLayer(strURL, strPath, list);

        ParseLegend mParseLegend = new ParseLegend();
        mParseLegend.parseLegend(strURL, strPath, list);
    }

    /**
     * 解析服务图层图例目录结构
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @return
     */
    private boolean parseLegend(String baseUrl, String mapPath, LegendSource[] list) {
        boolean bRet = false;
        int nPathLen = mapPath.length();
        String legendURL = baseUrl + mapPath + "/legend";
        try {
            Elements imgJQ = Jsoup.connect(legendURL).get().select("img");
            for (int i = 0; i < imgJQ.size(); i++) {
                String image = imgJQ.get(i).attr("src");
                if (image.startsWith(mapPath)) {
                    String layer = image.substring(nPathLen + 1);
                    int nLayerID = Integer.valueOf(layer.substring(0, layer.indexOf("/")));
                    System.out.println(nLayerID + " : " + image);

                    LegendSource mLegendObj = list[nLayerID];
                    mLegendObj.imageURL = baseUrl + image;
                    System.out.println(nLayerID + " : " + mLegendObj.imageURL);
                } else {
                    System.out.println("error");
                    bRet = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        bRet = true;
        return bRet;
    }

    /**
     * 解析服务图层图例目录结构
     * 
     * @param baseUrl
     * @param mapPath
     * @param list
     * @return
     */
    public boolean parseLegend(String baseUrl, String mapPath, ArrayList<LegendSource> list) {
        boolean bRet = false;
        int nPathLen = mapPath.length();
        String legendURL = baseUrl + mapPath + "/legend";
        try {
            // Images are handled in page order, so which image a layer ends up with depends on how
            // the /legend page lists them.
            Elements imgJQ = Jsoup.connect(legendURL).get().select("img");
            for (int i = 0; i < imgJQ.size(); i++) {
                String image = imgJQ.get(i).attr("src");
                if (image.startsWith(mapPath)) {
                    // E.g. src <mapPath>/5/images/x gives layer 5/images/x and then layer ID 5,
                    // the text before the next slash.
                    String layer = image.substring(nPathLen + 1);
                    int nLayerID = Integer.valueOf(layer.substring(0, layer.indexOf("/")));
                    System.out.println(nLayerID + " : " + image);

                    // Looks up by position first, as list index usually equals layer ID.
                    LegendSource mLegendObj = nLayerID < list.size() ? list.get(nLayerID) : null;
                    if (mLegendObj == null || mLegendObj.LayerID != nLayerID) {
                        System.out.println("error");
                        // 一一对应关系错误则需要遍历列表进行匹配
                        mLegendObj = null;
                        // Falls back to a full scan; with duplicate IDs the last match wins, and
                        // an image whose layer has no entry is dropped.
                        for (LegendSource source : list) {
                            if (source.LayerID == nLayerID)
                                mLegendObj = source;
                        }
                        if (mLegendObj == null)
                            continue;
                    }

                    // src starts with mapPath, a path from the server root, so prefixing baseUrl
                    // yields a full URL; a later image for the same layer overwrites an earlier
                    // one.
                    mLegendObj.imageURL = baseUrl + image;
                    System.out.println(nLayerID + " : " + mLegendObj.imageURL);
                } else {
                    // A src outside mapPath is printed and ignored.
                    System.out.println("error");
                    bRet = false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed fetch leaves every imageURL as ParseLayer set it.
            return false;
        }
        // Returns true even after a src outside mapPath.
        bRet = true;
        return bRet;
    }
}
