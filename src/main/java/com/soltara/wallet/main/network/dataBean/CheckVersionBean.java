/*
 * Version check reply. AboutUsActivity treats code 0 with non-null data as an available update and
 * uses its description, force flag and download URL.
 */
package com.soltara.wallet.main.network.dataBean;

public class CheckVersionBean {

    public int code;
    public String message;
    public Data data;

    public static class Data {
        public int id;
        public String version;
        public String build_time;
        public String description;
        public boolean is_force_update;
        public String download_url;
    }
}
