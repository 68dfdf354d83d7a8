/*
 * Models one page of forum topics: the forum they come from, a total, a page number and size, and
 * the list of topic entries. HotBbs holds a HotBbsForum and a list of HotBbsList, and each
 * HotBbsList holds a HotBbsListAuthor. Most setters return their own object for chaining; the two
 * boolean flag setters return void. The nested classes are inner (non-static) classes, so each
 * instance keeps a reference to an enclosing object and must be created through one, e.g.
 * hotBbs.new HotBbsList().
 */
package cn.com.vallavio.common.android.common.model;

import java.util.List;

public class HotBbs {
    private HotBbsForum forum;
    /**
     * total, pageNo and pageSize are stored as given; nothing here checks them against the size of
     * list or derives a page count.
     */
    private int total;
    private int pageNo;
    private int pageSize;
    /**
     * Null until setList is called; getList returns this same reference, so changes to the
     * returned list change this object.
     */
    private List<HotBbsList> list;

    public int getTotal() {
        return total;
    }

    public HotBbs setTotal(int total) {
        this.total = total;
        return this;
    }

    public int getPageNo() {
        return pageNo;
    }

    public HotBbs setPageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public HotBbs setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public HotBbsForum getForum() {
        return forum;
    }

    public HotBbs setForum(HotBbsForum forum) {
        this.forum = forum;
        return this;
    }

    public List<HotBbsList> getList() {
        return list;
    }

    public HotBbs setList(List<HotBbsList> list) {
        this.list = list;
        return this;
    }



    /**
     * Inner class, so creating one needs an enclosing HotBbs, as in hotBbs.new HotBbsForum().
     */
    public class HotBbsForum {
        private String bbs;
        private String forumId;
        private String name;
        private String parentId;

        public String getBbs() {
            return bbs;
        }

        public HotBbsForum setBbs(String bbs) {
            this.bbs = bbs;
            return this;
        }

        public String getForumId() {
            return forumId;
        }

        public HotBbsForum setForumId(String forumId) {
            this.forumId = forumId;
            return this;
        }

        public String getName() {
            return name;
        }

        public HotBbsForum setName(String name) {
            this.name = name;
            return this;
        }

        public String getParentId() {
            return parentId;
        }

        public HotBbsForum setParentId(String parentId) {
            this.parentId = parentId;
            return this;
        }
    }

    /**
     * One topic entry; besides the topic fields it carries two flags, isGuideArticle and isRead,
     * that start false and whose setters cannot be chained.
     */
    public class HotBbsList {
        private HotBbsListAuthor author;
        private String createAt;
        private String flage;
        private String lastPoster;
        /**
         * replyCount is an int that defaults to 0 when unset, while view is kept as a String.
         */
        private int replyCount;
        private String title;
        private String topicId;
        private String uri;
        private String view;
        private boolean isGuideArticle;	//是否是引导文
        
        private boolean isRead;		//是否阅读过

        
        public boolean isRead() {
			return isRead;
		}
		public void setRead(boolean isRead) {
			this.isRead = isRead;
		}
		public boolean isGuideArticle() {
            return isGuideArticle;
        }

        public void setGuideArticle(boolean isGuideArticle) {
            this.isGuideArticle = isGuideArticle;
        }

        public HotBbsListAuthor getAuthor() {
            return author;
        }

        public HotBbsList setAuthor(HotBbsListAuthor author) {
            this.author = author;
            return this;
        }

        public String getCreateAt() {
            return createAt;
        }

        public HotBbsList setCreateAt(String createAt) {
            this.createAt = createAt;
            return this;
        }

        public String getFlage() {
            return flage;
        }

        public HotBbsList setFlage(String flage) {
            this.flage = flage;
            return this;
        }

        public String getLastPoster() {
            return lastPoster;
        }

        public HotBbsList setLastPoster(String lastPoster) {
            this.lastPoster = lastPoster;
            return this;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public HotBbsList setReplyCount(int replyCount) {
            this.replyCount = replyCount;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public HotBbsList setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTopicId() {
            return topicId;
        }

        public HotBbsList setTopicId(String topicId) {
            this.topicId = topicId;
            return this;
        }

        public String getUri() {
            return uri;
        }

        public HotBbsList setUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getView() {
            return view;
        }

        public HotBbsList setView(String view) {
            this.view = view;
            return this;
        }

        @Override
        public String toString() {
            return "HotBbsList [author=" + author + ", createAt=" + createAt + ", flage=" + flage + ", lastPoster=" + lastPoster + ", replyCount=" + replyCount + ", title=" + title + ", topicId="
                    + topicId + ", uri=" + uri + ", view=" + view + ", isGuideArticle=" + isGuideArticle + "]";
        }

        /**
         * Inner class of HotBbsList, so it is created through a topic instance, e.g. topic.new
         * HotBbsListAuthor().
         */
        public class HotBbsListAuthor {
            private String name;
            private String nickname;
            private String userId;

            public String getName() {
                return name;
            }

            public HotBbsListAuthor setName(String name) {
                this.name = name;
                return this;
            }

            public String getNickname() {
                return nickname;
            }

            public HotBbsListAuthor setNickname(String nickname) {
                this.nickname = nickname;
                return this;
            }

            public String getUserId() {
                return userId;
            }

            public HotBbsListAuthor setUserId(String userId) {
                this.userId = userId;
                return this;
            }
        }
    }
}
