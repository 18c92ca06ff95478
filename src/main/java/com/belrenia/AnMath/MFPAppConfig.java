/*
 * Holds an app's settings and writes them out as nested XML elements, with FunctionInfo as the
 * nested function part. FunctionInfo can also be rebuilt from a DOM node by reading the same tag
 * names its convertToXMLString writes.
 */
package com.belrenia.AnMath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.LinkedList;
import java.util.List;

/**
 * The settings of an app built from a script: its name, package, version, working folder, help
 * and the function that it runs. convertToXMLString writes the application tag that an example's
 * definition holds.
 */
public class MFPAppConfig {
    public static class FunctionInfo {
        public String mstrName = "";
        public List<String> mlistParams = new LinkedList<String>();
        public boolean mbIncludesOptionalParam = false;

        /**
         * Only element children count. Unknown tags are ignored, a repeated functionName keeps the
         * last value, and parameters keep document order. includesOptionalParam is true only for
         * the exact trimmed text "true", so "True" gives false.
         */
        public static FunctionInfo readFromXMLNode(Node node) {
            FunctionInfo functionInfo = new FunctionInfo();
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); ++i) {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (child.getNodeName().equals("functionName")) {
                    functionInfo.mstrName = getNodeStringValue(child);
                } else if (child.getNodeName().equals("parameter")) {
                    functionInfo.mlistParams.add(getNodeStringValue(child));
                } else if (child.getNodeName().equals("includesOptionalParam")) {
                    functionInfo.mbIncludesOptionalParam = getNodeStringValue(child).equals("true");
                }
            }
            return functionInfo;
        }

        public String convertToXMLString() {
            String strXML = "<functionInfo>" + element("functionName", mstrName);
            for (String strParam : mlistParams) {
                strXML += element("parameter", strParam);
            }
            return strXML + element("includesOptionalParam", String.valueOf(mbIncludesOptionalParam)) + "</functionInfo>";
        }
    }

    public String mstrApplicationName = "";
    public String mstrApplicationPkgName = "";
    public String mstrApplicationWorkingFolder = "";
    public String mstrApplicationVerStr = "";
    /**
     * The version code defaults to 1, and the strings start empty rather than null, as element
     * requires a non-null value to call replace on.
     */
    public int mnApplicationVerCode = 1;
    public String mstrHelpInfo = "";
    public FunctionInfo mfunctionInfo = new FunctionInfo();

    /**
     * The text of the node, trimmed; "" when it has none.
     */
    public static String getNodeStringValue(Node node) {
        String strValue = node.getTextContent();
        return (strValue == null) ? "" : strValue.trim();
    }

    /**
     * Fixed tag order: name, package, working folder, version string, version code, help, then the
     * functionInfo block.
     */
    public String convertToXMLString() {
        return "<application>" + element("applicationName", mstrApplicationName)
                + element("applicationPkgName", mstrApplicationPkgName)
                + element("applicationWorkingFolder", mstrApplicationWorkingFolder)
                + element("applicationVersionStr", mstrApplicationVerStr)
                + element("applicationVersionCode", String.valueOf(mnApplicationVerCode))
                + element("helpInfo", mstrHelpInfo)
                + mfunctionInfo.convertToXMLString() + "</application>";
    }

    private static String element(String strTag, String strValue) {
        // Ampersands are escaped first so that the entities added for < and > are not escaped
        // again; "a<b&c" becomes "a&lt;b&amp;c", which DOM text reading turns back into the
        // original.
        String strEscaped = strValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + strTag + ">" + strEscaped + "</" + strTag + ">";
    }
}
