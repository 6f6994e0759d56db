/*
 * Holds one competition's id and seven boolean flags, each with a plain getter and setter. No
 * logic links the flags to one another.
 */
package com.norsaria.kulturegeek.model;

public class Competition {

    /**
     * Set by the constructor and changeable through setId, and nothing here checks that it is
     * unique or positive.
     */
    private long id; // Id of the competition
    private boolean checkAccount; // Check if the account is logged
    private boolean sendComment; // Check if the user has commented the article
    private boolean followUsOnTwitter;
    private boolean sendTweet; // Check if the user has tweet an article
    private boolean checkFacebookPermissions;
    private boolean publishOnFacebook; // Check if the user has published on Facebook
    private boolean likeOurPage; // Check if the user like the Kulture Geek page on Facebook

    /**
     * The arguments are positional and seven of them are booleans, so they must come in field
     * order: checkAccount, sendComment, followUsOnTwitter, sendTweet, checkFacebookPermissions,
     * publishOnFacebook, likeOurPage. A swapped pair still compiles.
     */
    public Competition(long id, boolean checkAccount, boolean sendComment, boolean followUsOnTwitter, boolean sendTweet, boolean checkFacebookPermissions, boolean publishOnFacebook, boolean likeOurPage) {
        this.id = id;
        this.checkAccount = checkAccount;
        this.sendComment = sendComment;
        this.followUsOnTwitter = followUsOnTwitter;
        this.sendTweet = sendTweet;
        this.checkFacebookPermissions = checkFacebookPermissions;
        this.publishOnFacebook = publishOnFacebook;
        this.likeOurPage = likeOurPage;
    }

    public boolean isCheckAccount() {
        return checkAccount;
    }

    public void setCheckAccount(boolean checkAccount) {
        this.checkAccount = checkAccount;
    }

    public boolean isSendComment() {
        return sendComment;
    }

    public void setSendComment(boolean sendComment) {
        this.sendComment = sendComment;
    }

    public boolean isFollowUsOnTwitter() {
        return followUsOnTwitter;
    }

    public void setFollowUsOnTwitter(boolean followUsOnTwitter) {
        this.followUsOnTwitter = followUsOnTwitter;
    }

    public boolean isSendTweet() {
        return sendTweet;
    }

    public void setSendTweet(boolean sendTweet) {
        this.sendTweet = sendTweet;
    }

    public boolean isCheckFacebookPermissions() {
        return checkFacebookPermissions;
    }

    /**
     * Like every setter here, it overwrites the flag as given, with no check against the other
     * flags.
     */
    public void setCheckFacebookPermissions(boolean checkFacebookPermissions) {
        this.checkFacebookPermissions = checkFacebookPermissions;
    }

    public boolean isPublishOnFacebook() {
        return publishOnFacebook;
    }

    public void setPublishOnFacebook(boolean publishOnFacebook) {
        this.publishOnFacebook = publishOnFacebook;
    }

    public boolean isLikeOurPage() {
        return likeOurPage;
    }

    public void setLikeOurPage(boolean likeOurPage) {
        this.likeOurPage = likeOurPage;
    }

    public long getId() {
        return id;
    }

    /**
     * The id can be changed after construction, and setId overwrites it without any check.
     */
    public void setId(long id) {
        this.id = id;
    }
}
