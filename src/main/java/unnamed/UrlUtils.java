package unnamed;

/**
 * URL地址解析辅助函数
 *
 */
public final class UrlUtils {


    private static int defaultWidth = 16;
    private static int defaultHeight = 16;


    public static String replaceAll(String s, String searchStr, String replaceStr) {

        if (s == null || searchStr == null || replaceStr == null) {
            return s;
        }
        // Each match's prefix plus the replacement is appended and the remainder scanned again,
        // e.g. ("a.b.c", ".", "/") gives "a/b/c".
        String str = "";
        while (true) {
            int idx = s.indexOf(searchStr);
            if (idx == -1) {
                break;
            }
            String pre = s.substring(0, idx);
            s = s.substring(idx + searchStr.length());
            str += (pre + replaceStr);
        }
        return str + s;

    }


    /**
     * 从给定的当前请求解析基 URL。
     *
     * @param currentUrl 当前请求地址。
     * @return 当前路径。
     */
    public static String getBaseUrl(String currentUrl) {
        String url = currentUrl;
        // 参数验证
        if (url == null) {
            return "";
        }
        // 补全头部
        if (!url.startsWith("http://")) {
            url = "http://" + url;
        }
        // 向前检索
        int len = url.length();
        int p = len - 1;
        for (; p >= 0; p--) {
            if (url.charAt(p) == '/' || url.charAt(p) == '\\') {
                break;
            }
        }
        String basePath = url.substring(0, p + 1);
        // When the only slashes belong to the scheme, the original input plus "/" is returned
        // instead.
        if (basePath.equals("http://")) {
            basePath = currentUrl + "/";
        }
        return basePath;
    }


    /**
     * 解析给定的链接地址中的基域名。
     *
     * @param url 包含协议、域名、端口和路径在内的链接地址。
     * @return 网站根地址。
     */
    public static String getSiteRoot(String url) {
        // 参数验证
        if (url == null) {
            return "";
        }
        if (url.startsWith("http://")) {
            url = url.substring(7);
        }

        // 向前检索
        int len = url.length();
        if (len == 0) {
            return "";
        }

        int p = 0;
        for (; p < len; p++) {
            if (url.charAt(p) == '/' || url.charAt(p) == '\\') {
                break;
            }
        }

        String basePath = url;
        if (p < len) {
            // "host:8080/a/b" keeps "host:8080/"; a bare "host" becomes "host/", so the result
            // always ends in "/".
            basePath = url.substring(0, p + 1);
        } else {
            basePath = url + "/";
        }
        return "http://" + basePath;
    }


    /**
     * 解析包含各种相对或绝对路径的文件名或 URL 成真实请求 URL。
     *
     * @param fileName    要解析的相对或绝对文件名。
     * @param currentPath 当前请求路径。
     * @return 解析后的最终 URL。
     */
    public static String resolveUrl(String fileName, String currentPath) {
        // 当前文件夹引用（"./"）自动解析
        if (fileName.startsWith("./")) {
            return resolveUrl(fileName.substring(2), currentPath);
        }
        // 向上引用（"../"）自动解析
        if (fileName.startsWith("../")) {
            // 去掉一层路径
            String newPath = "";
            newPath = fileName.substring(3);
            while (true) {
                currentPath = currentPath.substring(0, currentPath.length() - 1);
                if (currentPath.endsWith("/")) {
                    break;
                }
            }
            // 重新解析
            return resolveUrl(newPath, currentPath);
        }
        // 如果是相对路径添加当前目录头部
        if (!fileName.startsWith("http://") && !fileName.startsWith("https://")) {
            // Absolute http or https names are returned unchanged; anything else is appended
            // directly to currentPath.
            fileName = currentPath + fileName;
        }
        return fileName;
    }

}
