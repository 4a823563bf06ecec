/*
 * Models one detail response: a status string plus one Detail record with many string fields
 * grouped under the prefixes u_, dy_ and is_, and a list of AlbumItem entries that each carry a
 * float width, a float height and a pic string. Every value except those two sizes is stored as a
 * String, so any reader that needs a number from one of them must parse it first. Detail and
 * AlbumItem are non-static inner classes, so each AlbumItem belongs to a Detail, which belongs to
 * a DetailEntity. Accessors only pass references in and out; nothing is validated, defaulted or
 * converted.
 */
package com.evlalin.user.discover.detail;

import java.util.List;

public class DetailEntity {
    String status;
    /**
     * Null until setData is called; it holds a single object, unlike the lists held by the comment
     * and praise entities.
     */
    Detail data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Detail getData() {
        return data;
    }

    public void setData(Detail data) {
        this.data = data;
    }

    /**
     * Inner (non-static) class: an instance can only be created through an enclosing DetailEntity,
     * for example entity.new Detail().
     */
    public class Detail {
        String u_id;
        String u_headimg;
        String u_sex;
        String u_birth;
        String u_vstatus;
        String u_name;
        String u_score;
        String u_degree;
        String dy_show;
        String u_logintime;
        /**
         * These two values are kept as strings exactly as set; converting them to numbers, and
         * handling null or empty values, is left to the reader.
         */
        String u_latitude;
        String u_longitude;
        String dy_id;
        /**
         * Counts are held as strings, so any arithmetic needs a parse first: for example, parsing
         * "12" gives 12, and 12 + 1 must be turned back into "13" before it is passed to
         * setDy_support_num.
         */
        String dy_support_num;
        String dy_comment_num;
        String dy_content;
        String dy_video;
        String dy_video_pic;
        /**
         * Null until set; once set, the list reference is kept as passed, so later changes to that
         * list show through getDy_detail_pic.
         */
        List<AlbumItem> dy_detail_pic;
        String dy_gmt_create;
        String dy_type;
        String dy_anonymous;
        String dy_to;
        String dy_for;
        String mile_distance;
        String u_age;
        /**
         * Stored as strings rather than booleans, so comparisons must use the exact string values
         * the data supplies.
         */
        String is_concern;
        String is_support;

        public String getU_id() {
            return u_id;
        }

        public void setU_id(String u_id) {
            this.u_id = u_id;
        }

        public String getU_headimg() {
            return u_headimg;
        }

        public void setU_headimg(String u_headimg) {
            this.u_headimg = u_headimg;
        }

        public String getU_sex() {
            return u_sex;
        }

        public void setU_sex(String u_sex) {
            this.u_sex = u_sex;
        }

        public String getU_birth() {
            return u_birth;
        }

        public void setU_birth(String u_birth) {
            this.u_birth = u_birth;
        }

        public String getU_vstatus() {
            return u_vstatus;
        }

        public void setU_vstatus(String u_vstatus) {
            this.u_vstatus = u_vstatus;
        }

        public String getU_name() {
            return u_name;
        }

        public void setU_name(String u_name) {
            this.u_name = u_name;
        }

        public String getU_score() {
            return u_score;
        }

        public void setU_score(String u_score) {
            this.u_score = u_score;
        }

        public String getU_degree() {
            return u_degree;
        }

        public void setU_degree(String u_degree) {
            this.u_degree = u_degree;
        }

        public String getDy_show() {
            return dy_show;
        }

        public void setDy_show(String dy_show) {
            this.dy_show = dy_show;
        }

        public String getU_logintime() {
            return u_logintime;
        }

        public void setU_logintime(String u_logintime) {
            this.u_logintime = u_logintime;
        }

        public String getU_latitude() {
            return u_latitude;
        }

        public void setU_latitude(String u_latitude) {
            this.u_latitude = u_latitude;
        }

        public String getU_longitude() {
            return u_longitude;
        }

        public void setU_longitude(String u_longitude) {
            this.u_longitude = u_longitude;
        }

        public String getDy_id() {
            return dy_id;
        }

        public void setDy_id(String dy_id) {
            this.dy_id = dy_id;
        }

        public String getDy_support_num() {
            return dy_support_num;
        }

        public void setDy_support_num(String dy_support_num) {
            this.dy_support_num = dy_support_num;
        }

        public String getDy_comment_num() {
            return dy_comment_num;
        }

        public void setDy_comment_num(String dy_comment_num) {
            this.dy_comment_num = dy_comment_num;
        }

        public String getDy_content() {
            return dy_content;
        }

        public void setDy_content(String dy_content) {
            this.dy_content = dy_content;
        }

        public String getDy_video() {
            return dy_video;
        }

        public void setDy_video(String dy_video) {
            this.dy_video = dy_video;
        }

        public String getDy_video_pic() {
            return dy_video_pic;
        }

        public void setDy_video_pic(String dy_video_pic) {
            this.dy_video_pic = dy_video_pic;
        }

        /**
         * Returns the stored list itself, not a copy; changing it changes this Detail's contents.
         */
        public List<AlbumItem> getDy_detail_pic() {
            return dy_detail_pic;
        }

        public void setDy_detail_pic(List<AlbumItem> dy_detail_pic) {
            this.dy_detail_pic = dy_detail_pic;
        }

        public String getDy_gmt_create() {
            return dy_gmt_create;
        }

        public void setDy_gmt_create(String dy_gmt_create) {
            this.dy_gmt_create = dy_gmt_create;
        }

        public String getDy_type() {
            return dy_type;
        }

        public void setDy_type(String dy_type) {
            this.dy_type = dy_type;
        }

        public String getDy_anonymous() {
            return dy_anonymous;
        }

        public void setDy_anonymous(String dy_anonymous) {
            this.dy_anonymous = dy_anonymous;
        }

        public String getDy_to() {
            return dy_to;
        }

        public void setDy_to(String dy_to) {
            this.dy_to = dy_to;
        }

        public String getDy_for() {
            return dy_for;
        }

        public void setDy_for(String dy_for) {
            this.dy_for = dy_for;
        }

        public String getMile_distance() {
            return mile_distance;
        }

        public void setMile_distance(String mile_distance) {
            this.mile_distance = mile_distance;
        }

        public String getU_age() {
            return u_age;
        }

        public void setU_age(String u_age) {
            this.u_age = u_age;
        }

        public String getIs_concern() {
            return is_concern;
        }

        public void setIs_concern(String is_concern) {
            this.is_concern = is_concern;
        }

        public String getIs_support() {
            return is_support;
        }

        public void setIs_support(String is_support) {
            this.is_support = is_support;
        }


        /**
         * Inner class of Detail, so each AlbumItem holds an implicit reference to the Detail that
         * created it; construct it with detail.new AlbumItem().
         */
        public class AlbumItem {
            /**
             * Primitive floats default to 0.0f when never set, so a reader that computes a ratio
             * such as width / height must guard against a zero height: 800 / 600 gives about 1.33,
             * while 800 / 0 gives Infinity.
             */
            float width;
            float height;
            /**
             * Null unless setPic was called; unlike the two sizes, it has no usable default value.
             */
            String pic;

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public float getWidth() {
                return width;
            }

            public void setWidth(float width) {
                this.width = width;
            }

            public float getHeight() {
                return height;
            }

            public void setHeight(float height) {
                this.height = height;
            }
        }
    }
}
