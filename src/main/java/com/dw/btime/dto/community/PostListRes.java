/*
 * Response carrying a list of posts together with a map from Long keys to User objects.
 */
package com.dw.btime.dto.community;

import java.util.HashMap;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class PostListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<Post> postList;

    public List<Post> getPostList() {
        return postList;
    }

    /**
     * Keys are Long, so lookups must pass a Long: get(5) boxes to Integer, which never equals a
     * Long key, and returns null.
     */
    private HashMap<Long,User> userHashMap;

    public HashMap<Long,User> getUserHashMap() {
        return userHashMap;
    }
}
