/*
 * Builds a legend tree for a map service and writes it as three files that sit side by side. main
 * first fills a shared list of LegendSource entries in document order with ParseLayer, then adds
 * image URLs with ParseLegend, prints the list, and writes legend.html, legend.css and legend.json
 * into one folder. Each entry's list index links its CSS class name to the icon class in the JSON,
 * so both files must come from the same unchanged list.
 */
package com.renrirex.imap.gis.legend;

import com.renrirex.imap.easyui.TreeNode;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.renrirex.imap.json.databind.JsonMapper;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GenerateHTML {

    public static void main(String[] args) {

        // 图层解析
        ParseLayer mParseLayer = new ParseLayer();
        ArrayList<LegendSource> list = new ArrayList<LegendSource>();
        // args[0] overrides the server root; the service path below is fixed.
        String strURL = args.length > 0 ? args[0] : "http://203.0.113.10:6080";
        String strPath = "/arcgis/rest/services/Releases/ExamplePipes2D/MapServer";
        mParseLayer.parseLayer(strURL, strPath, list);

        // 图例解析
        ParseLegend mParseLegend = new ParseLegend();
        // Must run after parseLayer, because it only fills imageURL on entries already in the
        // list.
        mParseLegend.parseLegend(strURL, strPath, list);

        GenerateHTML mGenerateHTML = new GenerateHTML();
        mGenerateHTML.Dump(list);
        // path and filename are joined by plain concatenation, so the folder argument needs its
        // trailing separator, e.g. D:\ gives D:\legend.html.
        String strFolder = args.length > 1 ? args[1] : "D:\\";
        mGenerateHTML.generateHTML(list, strFolder, "legend");
        mGenerateHTML.generateCSS(list, strFolder, "legend");
        mGenerateHTML.generateJSON(list, strFolder, "legend");
    }

    public void Dump(ArrayList<LegendSource> list) {
        int nCount = list.size();
        System.out.println("Layer Count : " + nCount);

        for (int i = 0; i < nCount; i++) {
            LegendSource mLegendObj = list.get(i);
            System.out.println("[" + mLegendObj.Level + "][" + mLegendObj.LayerID + "]" + mLegendObj.LayerName + "["
                    + mLegendObj.hasChildren + "]" + ":" + mLegendObj.imageURL);
        }
    }

    public void generateCSS(ArrayList<LegendSource> list, String path, String filename) {

        try {
            // 创建CSS文件空文件
            FileOutputStream output = null;
            output = new FileOutputStream(path + filename + ".css");

            // 循环读取列表项，向CSS文件中写入Class
            for (int i = 0; i < list.size(); i++) {
                LegendSource mLegendObj = list.get(i);
                // Entries with an empty imageURL get no rule, but the class number stays the list
                // index, so numbers can have gaps: entries 0 and 2 give .icon-legend0 and
                // .icon-legend2.
                if (!mLegendObj.imageURL.equals("")) {
                    String outString0;
                    String outString1;

                    outString0 = ".icon-legend" + i + "{\r\n";
                    outString1 = "\t" + "width:16px;height:16px;background:" + "url('" + mLegendObj.imageURL
                            + "') no-repeat center center" + ";" + "\r\n";

                    // 对输出流产生CSS文件
                    output.write(outString0.getBytes());
                    output.write(outString1.getBytes());
                    output.write("}\r\n".getBytes());
                }
            }

            // 关闭CSS文件
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void generateHTML(ArrayList<LegendSource> list, String path, String filename) {

        try {
            // 创建HTML文件空文件
            FileOutputStream output = null;
            output = new FileOutputStream(path + filename + ".html");

            // Both references are relative to the HTML file, so the CSS and JSON files must be
            // written to the same folder under the same base name.
            String link = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + filename + ".css\">\r\n";
            output.write(link.getBytes());
            // The easyui-tree loads its nodes from the JSON file, shows checkboxes, and names
            // onLegendCheck as its check handler, which the hosting page has to define.
            String Line = "<ul id=\"legend\" class=\"easyui-tree\" data-options=\"url:'" + filename
                    + ".json',animate:true,checkbox:true,onCheck:onLegendCheck\"></ul>" + "\r\n";
            output.write(Line.getBytes());

            // 关闭HTML文件
            output.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

    /**
     * Relies on document order from parseLayer. Level-0 entries go under a single root, and every
     * other entry goes under the last group seen one level above it.
     */
    public void generateJSON(ArrayList<LegendSource> list, String path, String filename) {

        JsonMapper mapper = new JsonMapper();
        ArrayList<TreeNode> listNode = new ArrayList<TreeNode>();
        TreeNode pNode = new TreeNode();
        // The last group seen at each level.
        HashMap<Integer, TreeNode> groupNodes = new HashMap<Integer, TreeNode>();
        // ID -1 marks the single synthetic root that holds all level-0 entries.
        pNode.setId(-1);
        pNode.setText("\ufffd\ufffd\ufffd\ufffd\u037c\ufffd\ufffd");
        for (int i = 0; i < list.size(); i++) {
            LegendSource node = list.get(i);
            TreeNode currentNode = new TreeNode();
            currentNode.setId(node.LayerID);
            currentNode.setText(node.LayerName);

            if (node.Level == 0) {
                pNode.addChildren(currentNode);
            } else {
                // Requires an earlier group one level up; e.g. the list [group 0 at level 0, leaf
                // 1 at level 1, leaf 2 at level 0] yields root -> {0 -> {1}, 2}.
                groupNodes.get(node.Level - 1).addChildren(currentNode);
            }
            // Every leaf gets an icon class even if generateCSS wrote no rule for it; a group
            // instead becomes the parent for deeper entries, replacing any earlier group at its
            // level.
            if (!node.hasChildren) {
                // Named by list index, as generateCSS names the classes.
                currentNode.setIconCls("icon-legend" + i);
            } else
                groupNodes.put(node.Level, currentNode);
        }
        listNode.add(pNode);

        try {
            mapper.writeValue(new File(path + filename + ".json"), listNode);
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
