/*
 * Holds a response made of a status string and a DiaryModel payload; the payload carries one
 * user's profile (Info) and a list of DiaryItem entries, and each entry may hold a list of
 * AlbumItem pictures. All nested classes are non-static inner classes, so each instance is tied to
 * an instance of its enclosing class. DiaryItem implements MultiItemEntity from the
 * BaseRecyclerViewAdapterHelper library, so an adapter from that library can read its int type
 * field through getItemType to choose a row layout. The four int constants are values meant for
 * that type field.
 */
package com.evlalin.user.discover.diary;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class DiaryEntity {

    /**
     * Four distinct type codes, 1 to 4, for text, image, album and video entries. This class never
     * assigns them itself, so code that builds DiaryItem objects must copy one into DiaryItem.type
     * for getItemType to report it.
     */
    public final static int DIARY_TEXT = 1;
    public final static int DIARY_IMAGE = 2;
    public final static int DIARY_ALBUM = 3;
    public final static int DIARY_VIDEO = 4;

    /**
     * Status string kept exactly as received; this class does no check on its value.
     */
    private String status;
    private DiaryModel data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the payload as set, or null when setData has not been called.
     */
    public DiaryModel getData() {
        return data;
    }

    public void setData(DiaryModel data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so creating one needs an existing DiaryEntity, e.g. entity.new
     * DiaryModel().
     */
    public class DiaryModel {
        private Info user;
        /**
         * No default list is created, so this stays null until setDiary is called.
         */
        private List<DiaryItem> diary;

        public Info getUser() {
            return user;
        }

        public void setUser(Info user) {
            this.user = user;
        }

        public List<DiaryItem> getDiary() {
            return diary;
        }

        public void setDiary(List<DiaryItem> diary) {
            this.diary = diary;
        }

        /**
         * Profile strings of one user (background image, head image, name, signature), stored as
         * given with no parsing.
         */
        public class Info {
            String u_bgimg;
            String u_headimg;
            String u_name;
            String u_signature;

            public String getU_bgimg() {
                return u_bgimg;
            }

            public void setU_bgimg(String u_bgimg) {
                this.u_bgimg = u_bgimg;
            }

            public String getU_headimg() {
                return u_headimg;
            }

            public void setU_headimg(String u_headimg) {
                this.u_headimg = u_headimg;
            }

            public String getU_name() {
                return u_name;
            }

            public void setU_name(String u_name) {
                this.u_name = u_name;
            }

            public String getU_signature() {
                return u_signature;
            }

            public void setU_signature(String u_signature) {
                this.u_signature = u_signature;
            }
        }

        /**
         * One diary entry. getItemType returns the int type field, not the string dy_type, so
         * callers must keep the two consistent. A new instance has type 0, which matches none of
         * DIARY_TEXT to DIARY_VIDEO.
         */
        public class DiaryItem implements MultiItemEntity {
            String dy_id;
            String u_id;
            String u_headimg;
            String u_name;
            String u_sex;
            String u_age;
            String u_score;

            /**
             * Flags and counters such as is_concern, dy_comment_num, dy_support_num and is_support
             * are all strings. Any arithmetic or boolean test needs parsing by the caller, e.g.
             * "12" into 12.
             */
            String is_concern;
            String dy_content;

            String dy_anonymous;
            String dy_to;
            String dy_for;
            String mile_distance;
            String dy_gmt_create;
            String dy_comment_num;
            String dy_support_num;
            String is_support;

            /**
             * dy_type is a string kind field, separate from the int type that drives getItemType.
             */
            String dy_type;
            String dy_video;
            String dy_video_pic;
            List<AlbumItem> dy_detail_pic;

            /**
             * Defaults to false until setSelf(true) is called.
             */
            boolean isSelf;
            /**
             * Public and also reachable through getType and setType. Writes through either path
             * change what getItemType returns.
             */
            public int type;

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getDy_id() {
                return dy_id;
            }

            public void setDy_id(String dy_id) {
                this.dy_id = dy_id;
            }

            public boolean isSelf() {
                return isSelf;
            }

            public void setSelf(boolean self) {
                isSelf = self;
            }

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

            public String getU_name() {
                return u_name;
            }

            public void setU_name(String u_name) {
                this.u_name = u_name;
            }

            public String getU_sex() {
                return u_sex;
            }

            public void setU_sex(String u_sex) {
                this.u_sex = u_sex;
            }

            public String getU_age() {
                return u_age;
            }

            public void setU_age(String u_age) {
                this.u_age = u_age;
            }

            public String getU_score() {
                return u_score;
            }

            public void setU_score(String u_score) {
                this.u_score = u_score;
            }

            public String getIs_concern() {
                return is_concern;
            }

            public void setIs_concern(String is_concern) {
                this.is_concern = is_concern;
            }

            public String getDy_content() {
                return dy_content;
            }

            public void setDy_content(String dy_content) {
                this.dy_content = dy_content;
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

            public String getDy_gmt_create() {
                return dy_gmt_create;
            }

            public void setDy_gmt_create(String dy_gmt_create) {
                this.dy_gmt_create = dy_gmt_create;
            }

            public String getDy_comment_num() {
                return dy_comment_num;
            }

            public void setDy_comment_num(String dy_comment_num) {
                this.dy_comment_num = dy_comment_num;
            }

            public String getDy_support_num() {
                return dy_support_num;
            }

            public void setDy_support_num(String dy_support_num) {
                this.dy_support_num = dy_support_num;
            }

            public String getIs_support() {
                return is_support;
            }

            public void setIs_support(String is_support) {
                this.is_support = is_support;
            }

            public String getDy_type() {
                return dy_type;
            }

            public void setDy_type(String dy_type) {
                this.dy_type = dy_type;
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

            public List<AlbumItem> getDy_detail_pic() {
                return dy_detail_pic;
            }

            public void setDy_detail_pic(List<AlbumItem> dy_detail_pic) {
                this.dy_detail_pic = dy_detail_pic;
            }

            /**
             * Required by MultiItemEntity; returns type directly, e.g. after
             * setType(DiaryEntity.DIARY_VIDEO) it returns 4.
             */
            @Override
            public int getItemType() {
                return type;
            }

            /**
             * Inner class of DiaryItem, so creating one needs a DiaryItem instance. width and
             * height are floats defaulting to 0; they are public and also exposed through
             * accessors.
             */
            public class AlbumItem {
                String pic;
                public float width;
                public float height;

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
}
