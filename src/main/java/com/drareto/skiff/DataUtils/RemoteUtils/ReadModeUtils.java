package com.drareto.skiff.DataUtils.RemoteUtils;

import android.content.Context;

import com.drareto.skiff.Bean.SimpleBean;

import java.util.ArrayList;
import java.util.List;

import org.seimicrawler.xpath.JXDocument;
import org.seimicrawler.xpath.exception.XpathSyntaxErrorException;

public class ReadModeUtils {

    /**
     * One SimpleBean per image link that xpath selects on the page at url, a relative link put
     * after the page's host. imageStr is host, or url where host holds {QZLink}. A page that can't
     * be fetched or has no match gives one bean with empty content, never an empty list.
     */
    public static List<SimpleBean> getContent2(String url, String xpath, String host, String charset,
                                               String content, String isAjax, Context context) {
        List<SimpleBean> images = new ArrayList<>();
        String html = NetUtils.getInstance().getRequest(url, charset);
        if (html != null) {
            String imageStr = host != null && host.contains("{QZLink}") ? url : host;
            try {
                for (Object node : JXDocument.create(html).sel(xpath)) {
                    String link = node.toString();
                    if (!link.startsWith("http")) {
                        link = XpathUtils.getHost(url) + link;
                    }
                    SimpleBean bean = new SimpleBean();
                    bean.setContent(link);
                    bean.setImageStr(imageStr);
                    images.add(bean);
                }
            } catch (XpathSyntaxErrorException ignored) {
            }
        }
        if (images.isEmpty()) {
            SimpleBean empty = new SimpleBean();
            empty.setContent("");
            images.add(empty);
        }
        return images;
    }
}
