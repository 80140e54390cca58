/*
 * Holds one reply to a comment: which comment it belongs to, who wrote it and whom it answers, the
 * reply text, the writer's avatar link and its praise state. Plain getters and setters expose
 * these values with no logic between them. No field carries a mapping annotation, so any
 * name-based converter matches each field by its exact name.
 */
package com.zalvitra.app.model;

import com.zalvitra.app.base.BaseModel;

import java.io.Serializable;

/**
 * 回复
 *
 */
public class Reply extends BaseModel implements Serializable {
    /**
     * The spelling replayId is shared by the field and both accessors, so a name-based mapping
     * expects that key; renaming only one of them breaks the match.
     */
    private int replayId;
    private int commentId;//					int 评论ID
    private int replyUserid;//				Int 回复人ID
    private String replyNickname;//			String 回复人昵称
    private int byUserid;//					int 被回复人ID
    private String byNickName;//			String 被回复人ID昵称
    private String byContent;//				String 回复内容
    private String headImgUrl;
    /**
     * The praise state is held as an int rather than a boolean; it holds whatever value the data
     * source sends, and zero if it is never set.
     */
    private int isPraise;
    private int praiseCount;

    public int getReplayId() {
        return replayId;
    }

    public void setReplayId(int replayId) {
        this.replayId = replayId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getReplyUserid() {
        return replyUserid;
    }

    public void setReplyUserid(int replyUserid) {
        this.replyUserid = replyUserid;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public int getByUserid() {
        return byUserid;
    }

    public void setByUserid(int byUserid) {
        this.byUserid = byUserid;
    }

    public String getByNickName() {
        return byNickName;
    }

    public void setByNickName(String byNickName) {
        this.byNickName = byNickName;
    }

    public String getByContent() {
        return byContent;
    }

    public void setByContent(String byContent) {
        this.byContent = byContent;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
