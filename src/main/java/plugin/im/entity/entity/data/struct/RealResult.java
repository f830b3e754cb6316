/*
 * Gson maps the info object onto the nested RealInfo, using the keys real_name, pic, age and
 * photo0 to photo2 exactly as written.
 */
package plugin.im.entity.entity.data.struct;

/**
 * user/real/info: the real-name verification data.
 */
public class RealResult extends BaseResult {
    private RealInfo info;

    public RealInfo getRealInfo() {
        return info;
    }

    public static class RealInfo {
        private String real_name;
        private String pic;
        private String age;
        private String photo0;
        private String photo1;
        private String photo2;

        /**
         * Builds a RealInfo with only age set and the other fields null; Gson creates instances
         * without running this constructor.
         */
        public RealInfo(String age) {
            this.age = age;
        }

        public String getRealName() {
            return real_name;
        }

        public String getPic() {
            return pic;
        }

        public String getAge() {
            return age;
        }

        public String getPhoto0() {
            return photo0;
        }

        public String getPhoto1() {
            return photo1;
        }

        public String getPhoto2() {
            return photo2;
        }
    }
}
