/*
 * Models a response carrying a code, a status and an info block. The info block holds an update
 * time, a sort count and a list of sort entries. Each WikiSortListContent entry has a name, a URL,
 * a comment URL, a numeric id, a child count, a hierarchy level and three flags for visibility,
 * children visibility and whether it has children. ResponseInfo is an inner class of Pedia and
 * WikiSortListContent an inner class of ResponseInfo, so each must be created through an instance
 * of its enclosing class, e.g. pedia.new ResponseInfo(). Setters return their own object for
 * chaining.
 */
package cn.com.vallavio.common.android.common.model;

import java.util.List;

public class Pedia {
    /**
     * responseCode and responseStatus are plain ints with no checks; both default to 0 when unset,
     * so a 0 cannot be told apart from a missing value.
     */
    private int responseCode;
    private ResponseInfo info;
    private int responseStatus;

    public int getResponseCode() {
        return responseCode;
    }

    public Pedia setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public Pedia setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
        return this;
    }

    public ResponseInfo getInfo() {
        return info;
    }

    public Pedia setInfo(ResponseInfo info) {
        this.info = info;
        return this;
    }

    public class ResponseInfo {
        private String updataTime;
        /**
         * wikiSortCount is stored as given and is not compared with the size of list.
         */
        private int wikiSortCount;
        private List<WikiSortListContent> list;

        public String getUpdataTime() {
            return updataTime;
        }

        public ResponseInfo setUpdataTime(String updataTime) {
            this.updataTime = updataTime;
            return this;
        }

        public int getWikiSortCount() {
            return wikiSortCount;
        }

        public ResponseInfo setWikiSortCount(int wikiSortCount) {
            this.wikiSortCount = wikiSortCount;
            return this;
        }

        public List<WikiSortListContent> getList() {
            return list;
        }

        public ResponseInfo setList(List<WikiSortListContent> list) {
            this.list = list;
            return this;
        }

        public class WikiSortListContent {
            private String name;
            private String url;
            /**
             * chilrenCount and hasChildren are independent; setting one does not update the other.
             */
            private int chilrenCount;
            /**
             * visible and childrenVisible are separate flags, both false until set.
             */
            private boolean visible;
            private int id;
            private boolean childrenVisible;
            /**
             * hierarchy starts at 1 rather than 0; the other int fields, chilrenCount and id,
             * start at 0.
             */
            private int hierarchy = 1;
            private String cmtUrl;
            private boolean hasChildren;

            public int getHierarchy() {
                return hierarchy;
            }

            public WikiSortListContent setHierarchy(int hierarchy) {
                this.hierarchy = hierarchy;
                return this;
            }

            public String getName() {
                return name;
            }

            /**
             * The parameter names sortName and wikiUrl differ from the fields, but these setters
             * still write name and url.
             */
            public WikiSortListContent setName(String sortName) {
                this.name = sortName;
                return this;
            }

            public boolean isHasChildren() {
                return hasChildren;
            }

            public WikiSortListContent setHasChildren(boolean hasChildren) {
                this.hasChildren = hasChildren;
                return this;
            }

            public String getUrl() {
                return url;
            }

            public WikiSortListContent setUrl(String wikiUrl) {
                this.url = wikiUrl;
                return this;
            }

            public int getChilrenCount() {
                return chilrenCount;
            }

            public WikiSortListContent setChilrenCount(int chilrenCount) {
                this.chilrenCount = chilrenCount;
                return this;
            }

            public boolean isVisible() {
                return visible;
            }

            public WikiSortListContent setVisible(boolean visible) {
                this.visible = visible;
                return this;
            }

            public int getId() {
                return id;
            }

            public WikiSortListContent setId(int id) {
                this.id = id;
                return this;
            }

            public boolean isChildrenVisible() {
                return childrenVisible;
            }

            public WikiSortListContent setChildrenVisible(boolean childrenVisible) {
                this.childrenVisible = childrenVisible;
                return this;
            }

            public String getCmtUrl() {
                return cmtUrl;
            }

            public WikiSortListContent setCmtUrl(String cmtUrl) {
                this.cmtUrl = cmtUrl;
                return this;
            }
        }
    }
}
