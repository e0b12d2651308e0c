/*
 * Holds what one ad load asks for. The outer class only scopes AdRequestBuilder. In the builder,
 * the placement is fixed at construction, and every other field starts at a default and is changed
 * through chained setters that return the same builder. Getters read the values back. Nothing is
 * checked or copied on the way, so null, empty or zero values pass through as given.
 */
package com.b.a.ad;

import java.util.Map;

/**
 * What an ad load asks the server for.
 */
public final class AdRequest {

    /**
     * The placement and the request's fields (see AdLoader.buildRequest).
     */
    public static final class AdRequestBuilder {
        private final String placement;
        /**
         * Defaults to one ad; any int is stored, including zero or a negative value.
         */
        private int limit = 1;
        private boolean preload;
        private String category;
        private String size;
        private String iconSize;
        private String pkgName;
        private String gn;
        private String gs;
        /**
         * Null until extras() is called; the map is kept by reference, so later changes by the
         * caller show through getExtras.
         */
        private Map<String, String> extras;

        /**
         * The one required value; it cannot be changed afterwards, though null is not rejected.
         */
        public AdRequestBuilder(String placement) {
            this.placement = placement;
        }

        public AdRequestBuilder limit(int limit) {
            this.limit = limit;
            return this;
        }

        public AdRequestBuilder preload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public AdRequestBuilder category(String category) {
            this.category = category;
            return this;
        }

        public AdRequestBuilder size(String size) {
            this.size = size;
            return this;
        }

        public AdRequestBuilder iconSize(String iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public AdRequestBuilder pkgName(String pkgName) {
            this.pkgName = pkgName;
            return this;
        }

        public AdRequestBuilder gn(String gn) {
            this.gn = gn;
            return this;
        }

        public AdRequestBuilder gs(String gs) {
            this.gs = gs;
            return this;
        }

        public AdRequestBuilder extras(Map<String, String> extras) {
            this.extras = extras;
            return this;
        }

        public String getPlacement() {
            return placement;
        }

        public int getLimit() {
            return limit;
        }

        public boolean isPreload() {
            return preload;
        }

        public String getCategory() {
            return category;
        }

        public String getSize() {
            return size;
        }

        public String getIconSize() {
            return iconSize;
        }

        public Map<String, String> getExtras() {
            return extras;
        }

        public String getGn() {
            return gn;
        }

        public String getGs() {
            return gs;
        }

        public String getPkgName() {
            return pkgName;
        }
    }
}
