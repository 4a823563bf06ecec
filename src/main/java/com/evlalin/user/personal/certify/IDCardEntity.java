package com.evlalin.user.personal.certify;

/**
 * Reply of the ID card upload: a status string plus the stored photo and what was read from it.
 */
public class IDCardEntity {
    private String status;
    private IDCard data;

    public String getStatus() {
        return status;
    }

    public IDCard getData() {
        return data;
    }

    public static class IDCard {
        private String front_photo;
        private Info data;

        public String getFront_photo() {
            return front_photo;
        }

        public Info getData() {
            return data;
        }

        /**
         * birthday reads like "1990年1月2日"; fork is the ethnic group without the 族 suffix.
         */
        public static class Info {
            private String name;
            private String certid;
            private String sex;
            private String birthday;
            private String address;
            private String fork;

            public String getName() {
                return name;
            }

            public String getCertid() {
                return certid;
            }

            public String getSex() {
                return sex;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getAddress() {
                return address;
            }

            public String getFork() {
                return fork;
            }
        }
    }
}
