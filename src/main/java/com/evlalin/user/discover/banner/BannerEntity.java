package com.evlalin.user.discover.banner;

import java.util.List;

/**
 * Reply of the discover banners: a status string plus the banners in data.
 */
public class BannerEntity {
    private String status;
    private List<Banner> data;

    public String getStatus() {
        return status;
    }

    public List<Banner> getData() {
        return data;
    }

    /**
     * b_type "2" and "3" open b_url, "4" opens enrollment with b_id and the boy and girl fees b_bfee and b_gfee.
     * b_pic is a path on the image host.
     */
    public static class Banner {
        private String b_type;
        private String b_url;
        private String b_id;
        private String b_bfee;
        private String b_gfee;
        private String b_pic;

        public String getB_type() {
            return b_type;
        }

        public String getB_url() {
            return b_url;
        }

        public String getB_id() {
            return b_id;
        }

        public String getB_bfee() {
            return b_bfee;
        }

        public String getB_gfee() {
            return b_gfee;
        }

        public String getB_pic() {
            return b_pic;
        }
    }
}
