/*
 * Activity-list response built on VpBaseBean with a Data list of activities, each carrying its
 * name, links, images, time strings, share URL and display settings. listType starts at 2 unless
 * it is assigned.
 */
package com.chinamobile.shandong.bean;

import com.chinamobile.shandong.common.VpBaseBean;

import java.util.List;

public class IndexActiveBean extends VpBaseBean {

    public List<DataBean> Data;

    public static class DataBean {

        public int type;
        public String activityName;
        public String activityUrl;
        public String coverImage;
        public String activityImage;
        public String startTime;
        public String endTime;
        public String addTime;
        public String ActivityShareUrl;
        public String productShowType;
        public String description;
        public String thumbnails;
        public int id;
        public int listType = 2;
    }
}
