/*
 * Serializable response with a message, result code and a Data list of entries, each holding ids,
 * a URL, name, sign, parent, sort and enable flags. The nested type is Serializable too, so a
 * whole response can be serialized when the List holding it is.
 */
package com.chinamobile.shandong.bean;

import java.io.Serializable;
import java.util.List;

public class PublicModeBean implements Serializable {

    public String Message;
    public int ResultCode;
    public List<PublicModeDataBean> Data;

    public static class PublicModeDataBean implements Serializable {

        public int Id;
        public String Url;
        public String Remark;
        public String Name;
        public String Sign;
        public int ParentId;
        /**
         * AppId is a long while the other ids are int.
         */
        public long AppId;
        public int SortId;
        public int IsEnable;
        public int IsInherit;
    }
}
