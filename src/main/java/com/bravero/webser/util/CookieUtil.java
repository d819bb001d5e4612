package com.bravero.webser.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 本Class为处理Cookie相关的工具类
 */
public class CookieUtil {
    
    /**
     * cookie有效期的key
     */
    public static final String COOKIE_AGE = "cookie.age";
    
    /**
     * cookie有效范围的key
     */
    public static final String COOKIE_PATH = "cookie.path";
    
    /**
     * cookie有效域的key
     */
    public static final String COOKIE_DOMAIN = "cookie.domain";

    /**
     * 写Cookie
     * 
     * @param response
     *            HttpServletResponse
     * @param cookieName
     *            cookie的key
     * @param cookieValue
     *            cookie的值
     * @param path
     *            cookie的有效范围
     * @param domain
     *            cookie的有效域
     * @param validHours
     *            cookie的有效期
     */
    private static void writeCookie(HttpServletResponse response, String cookieName, String cookieValue, String path,
            String domain, int validHours) {
        Cookie c = new Cookie(cookieName, cookieValue);
        c.setPath(path);
        if (domain != null) {
            c.setDomain(domain);
        }
        // 设置cookie失效时间
        c.setMaxAge(validHours);
        // 将cookie添加到response的cookie数组中返回给客户端
        response.addCookie(c);
    }

    /**
     * 写Cookie
     * 
     * @param response
     *            HttpServletResponse
     * @param cookieName
     *            cookie的key
     * @param cookieValue
     *            cookie的值
     * @param path
     *            cookie的有效范围
     * @param domain
     *            cookie的有效域
     * @param validTime
     *            cookie的有效期
     */
    public static void setCookie(HttpServletResponse response, String cookieName, String cookieValue, String path,
            String domain, int validTime) {
        writeCookie(response, cookieName, cookieValue, path, domain, validTime);
    }

    /**
     * 读Cookie
     * 
     * @param request
     * @param cookieName
     * @return cookie的值
     */
    public static String readCookie(HttpServletRequest request, String cookieName) {
        // 从cookie中读出有可能传的参数key
        Cookie[] cookies = request.getCookies();
        String returnTicket = null;
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {
                Cookie c = cookies[i];
                String value = c.getValue();
                if (c.getName().equals(cookieName)) {
                    returnTicket = value;
                    break;
                }
            }
        }
        return returnTicket;
    }

    /**
     * 失效Cookie
     * 
     * @param response
     * @param cookieName
     *            cookie的key
     * @param path
     *            cookie的有效范围
     * @param domain
     *            cookie的有效域
     */
    public static void disableCookie(HttpServletResponse response, String cookieName, String path, String domain) {
        writeCookie(response, cookieName, "", path, domain, 0);
    }
}
