/*
 * Chooses the API host for a request from the configured server environment, the HTTPS flag and
 * whether the request is for IM. In production, each service has one host for HTTPS and another
 * for plain requests, picked by the first matching path prefix. Prerelease, dev and test have
 * their own service hosts. Any path that no rule claims goes to the config's general host. The
 * predicates test only string prefixes plus one exact match, so the order of the checks decides
 * the host when imUrl is set together with a service path.
 */
package com.dw.btime.engine;

public class ApiHostHelper {
    /**
     * path must be non-null whenever a prefix check is reached, because each predicate calls
     * startsWith on it.
     */
    public static String getHost(String path, boolean forceHttps, boolean imUrl) {
        Config cfg = BTEngine.singleton().getConfig();
        // Production is the case where none of the four environment flags is set.
        if (!cfg.isTestServer() && !cfg.isTestCustomIp() && !cfg.isPrerServer() && !cfg.isDevServer()) {
            if (forceHttps) {
                // IM is checked before any path, so in production an IM request always gets the IM
                // host. For example, "/v4/mall/list" with forceHttps and no IM flag returns
                // HOST_NAME_MALL.
                if (imUrl) {
                    return Config.HOST_NAME_IM;
                }
                if (isMallPath(path)) {
                    return Config.HOST_NAME_MALL;
                }
                if (isParentPath(path)) {
                    return Config.HOST_NAME_PARENT;
                }
                if(isActiPath(path)){
                    return Config.HOST_NAME_ACTI;
                }
                if(isHardwarePath(path)){
                    return Config.HOST_NAME_HARDWARE;
                }
                if (isLitclassPath(path)) {
                    return Config.HOST_NAME_LITCLASS;
                }
                if (isUserPath(path)) {
                    return Config.HOST_NAME_UC;
                }
                if (isEventPath(path)) {
                    return Config.HOST_NAME_EVENT;
                }
                // Paths that no service claims, file paths included, fall back to the general
                // HTTPS host.
                return  cfg.getHttpsHost();
            } else {
                if (imUrl) {
                    return Config.HOST_NAME_IM1;
                }
                if (isMallPath(path)) {
                    return Config.HOST_NAME_MALL1;
                }
                if (isParentPath(path)) {
                    return Config.HOST_NAME_PARENT1;
                }
                if(isActiPath(path)){
                    return Config.HOST_NAME_ACTI1;
                }
                if(isHardwarePath(path)){
                    return Config.HOST_NAME_HARDWARE1;
                }
                if (isLitclassPath(path)) {
                    return Config.HOST_NAME_LITCLASS1;
                }
                if (isUserPath(path)) {
                    return Config.HOST_NAME_UC1;
                }
                if (isEventPath(path)) {
                    return Config.HOST_NAME_EVENT1;
                }
                return cfg.getHost(false);
            }
        } else if (cfg.isPrerServer()) {
            // In prerelease, the path rules run before the IM check, so an IM request with a user
            // path gets the prerelease user host. Mall and parent paths have no prerelease host
            // and use the general one. File paths get their own host only in this environment.
            if (isFilePath(path)) {
                return forceHttps ? cfg.getFileHttpsHost() : cfg.getFileHost();
            }
            if(isActiPath(path)){
                return forceHttps ? Config.HOST_NAME_ACTI_PRER : Config.HOST_NAME_ACTI1_PRER;
            }
            if (isLitclassPath(path)) {
                return forceHttps ? Config.HOST_NAME_LITCLASS_PRER : Config.HOST_NAME_LITCLASS1_PRER;
            }
            if(isUserPath(path)){
                return forceHttps ? Config.HOST_NAME_UC_PRER : Config.HOST_NAME_UC_PRER1;
            }
            if(isEventPath(path)){
                return forceHttps ? Config.HOST_NAME_EVENT_PRER : Config.HOST_NAME_EVENT_PRER1;
            }
            if(imUrl){
                return forceHttps ? Config.HOST_NAME_IM_PRER : Config.HOST_NAME_IM_PRER1;
            }
            if (isHardwarePath(path)) {
                return forceHttps ? Config.HOST_NAME_HARDWARE_PRER : Config.HOST_NAME_HARDWARE_PRER1;
            }
            return forceHttps ? cfg.getHttpsHost() : cfg.getHost(false);
        } else if (imUrl && cfg.isDevServer()) {
            // In dev and test, IM is checked first and then each service in turn. IM, hardware,
            // acti, parent and user have separate dev and test hosts, while litclass and event
            // share one test host for both environments.
            return forceHttps ? Config.HOST_NAME_IM_DEV : Config.HOST_NAME_IM_DEV1;
        } else if (imUrl && cfg.isTestServer()) {
            return forceHttps ? Config.HOST_NAME_IM_TEST : Config.HOST_NAME_IM_TEST1;
        } else if (isHardwarePath(path) && cfg.isDevServer()) {
            return forceHttps ? Config.HOST_NAME_HARDWARE_DEV : Config.HOST_NAME_HARDWARE_DEV1;
        } else if (isHardwarePath(path) && cfg.isTestServer()) {
            return forceHttps ? Config.HOST_NAME_HARDWARE_TEST : Config.HOST_NAME_HARDWARE_TEST1;
        } else if (isActiPath(path) && cfg.isDevServer()) {
            return forceHttps ? Config.HOST_NAME_ACTI_DEV : Config.HOST_NAME_ACTI1_DEV;
        } else if(isActiPath(path) && cfg.isTestServer()){
            return forceHttps ? Config.HOST_NAME_ACTI_TEST : Config.HOST_NAME_ACTI1_TEST;
        } else if (isLitclassPath(path) && (cfg.isDevServer() || cfg.isTestServer())) {
            return forceHttps ? Config.HOST_NAME_LITCLASS_TEST : Config.HOST_NAME_LITCLASS1_TEST;
        } else if (isParentPath(path) && (cfg.isDevServer() || cfg.isTestServer())) {
            return forceHttps ? (cfg.isDevServer() ? Config.HOST_NAME_PARENT_DEV : Config.HOST_NAME_PARENT_TEST) :
                    (cfg.isDevServer() ? Config.HOST_NAME_PARENT_DEV1 : Config.HOST_NAME_PARENT_TEST1);
        } else if (isUserPath(path) && (cfg.isDevServer() || cfg.isTestServer())) {
            return forceHttps ? (cfg.isDevServer() ? Config.HOST_NAME_UC_DEV : Config.HOST_NAME_UC_TEST) :
                    (cfg.isDevServer() ? Config.HOST_NAME_UC_DEV1 : Config.HOST_NAME_UC_TEST1);
        } else if (isEventPath(path) && (cfg.isDevServer() || cfg.isTestServer())) {
            return forceHttps ? Config.HOST_NAME_EVENT_TEST : Config.HOST_NAME_EVENT_TEST1;
        } else if (isActiPath(path) && cfg.isPrerServer()) {
            return forceHttps ? Config.HOST_NAME_ACTI_PRER : Config.HOST_NAME_ACTI1_PRER;
        } else if (isLitclassPath(path) && cfg.isPrerServer()) {
            return forceHttps ? Config.HOST_NAME_LITCLASS_PRER : Config.HOST_NAME_LITCLASS1_PRER;
        } else {
            // Also reached when only isTestCustomIp is set, since every earlier branch needs the
            // dev, test or prerelease flag.
            return forceHttps ? cfg.getHttpsHost() : cfg.getHost(false);
        }
    }
    private static boolean isMallPath(String path){
        return  path.startsWith("/v4/mall/") ||
                path.startsWith("/v4/trade/") ||
                path.startsWith("/v5/mall/") ||
                path.startsWith("/mall/");
    }
    private static boolean isParentPath(String path){
        return  path.startsWith("/parenting/") ||
                path.startsWith("/lib/") ||
                path.startsWith("/library/") ||
                path.startsWith("/pregnant/") ||
                path.startsWith("/news/") ||
                path.startsWith("/idea/") ||
                path.startsWith("/parent/");
    }
    private static boolean isFilePath(String path){
        return path.startsWith("/file/");
    }
    private static boolean isHardwarePath(String path){
        // There is no trailing slash, so any path beginning with "/hd", such as "/hdx/list",
        // counts as hardware.
        return path.startsWith("/hd");
    }
    private static boolean isActiPath(String path){
        return path.startsWith("/acti/");
    }
    private static boolean isLitclassPath(String path) {
        return path.startsWith("/litclass/") || path.startsWith("/public/litclass/");
    }
    private static boolean isUserPath(String path) {
        // "/auth" must match exactly, so "/auth/login" is not a user path.
        return path.startsWith("/user/") || path.equals("/auth") || path.startsWith("/identification/") || path.startsWith("/device/");
    }
    private static boolean isEventPath(String path) { return path.startsWith("/event/"); }
}
