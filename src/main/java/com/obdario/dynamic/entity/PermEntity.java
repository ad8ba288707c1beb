package com.obdario.dynamic.entity;

/**"blog_publish":是否允许社区点赞/送礼/评论的-ON正常/OFF禁止
 */
public class PermEntity {
    
    /**
     * Starts as a new BlogPermEntity, so the getter returns non-null unless setBlog_publish(null)
     * was called.
     */
    private BlogPermEntity blog_publish = new BlogPermEntity();

    /**
     * @return the blog_publish
     */
    public BlogPermEntity getBlog_publish() {
        return blog_publish;
    }

    /**
     * @param blog_publish
     *            the blog_publish to set
     */
    public void setBlog_publish(BlogPermEntity blog_publish) {
        this.blog_publish = blog_publish;
    }
    
}
