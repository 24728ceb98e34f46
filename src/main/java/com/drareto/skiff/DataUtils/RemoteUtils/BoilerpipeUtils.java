/*
 * Fetches a web page, runs the boilerpipe highlighter over it so kept text is wrapped in elements
 * of class x-boilerpipe-mark1, and returns that marked HTML while also saving a copy on external
 * storage. The get methods then take such marked HTML as their result argument and walk it with
 * JXDocument XPath queries. They walk lists, div blocks, table rows or definition lists, and turn
 * each item holding both a link and marked text into a DataEntity carrying a title, an optional
 * summary and an absolute href. No state is shared between calls. The parsers find entries only in
 * HTML that already carries the mark class, so a highlight method has to run first.
 */
package com.drareto.skiff.DataUtils.RemoteUtils;

import android.os.Environment;

import com.drareto.skiff.Bean.HomeBean.DataEntity;
import com.drareto.skiff.Help.LogUtil;

import de.l3s.boilerpipe.BoilerpipeExtractor;
import de.l3s.boilerpipe.BoilerpipeProcessingException;
import de.l3s.boilerpipe.document.TextDocument;
import de.l3s.boilerpipe.extractors.CommonExtractors;
import de.l3s.boilerpipe.extractors.KeepEverythingExtractor;
import de.l3s.boilerpipe.extractors.LargestContentExtractor;
import de.l3s.boilerpipe.sax.BoilerpipeSAXInput;
import de.l3s.boilerpipe.sax.HTMLHighlighter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.InputMismatchException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.seimicrawler.xpath.JXDocument;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All methods are static and keep no fields; the only side effect they share is writing files
 * under the msc folder of external storage, each highlighter to its own file name.
 */
public class BoilerpipeUtils {

    /**
     * Parses the page itself and then highlights it. It returns an empty string on a malformed
     * URL, when no TextDocument is produced, or when a checked exception is caught before result
     * is assigned; unchecked exceptions reach the caller.
     */
    public static String highlightUtf8(String url) {
        URL url1 = null;
        try {
            url1 = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String result = "";
        // KEEP_EVERYTHING_EXTRACTOR marks every text block as content, so the highlighted output
        // wraps all page text and not just the main article.
        BoilerpipeExtractor extractor = CommonExtractors.KEEP_EVERYTHING_EXTRACTOR;

        HTMLHighlighter hh = HTMLHighlighter.newHighlightingInstance();

        try {
            URLConnection urlCon = url1.openConnection();
            urlCon.connect();
            InputSource is = new InputSource(urlCon.getInputStream());
            // The stream is decoded as UTF-8 whatever charset the server declares.
            is.setEncoding("UTF-8");
            BoilerpipeSAXInput in = new BoilerpipeSAXInput(is);

            TextDocument doc = in.getTextDocument();

            if (doc != null) {
                // process labels the blocks of doc in place; HTMLHighlighter then uses those
                // labels to decide which text to wrap.
                extractor.process(doc);
                // result is set before the file write, so it is returned even when writing the
                // copy fails. The page is opened again, also read as UTF-8: parsing it above has
                // read is to its end.
                InputSource again = new InputSource(url1.openStream());
                again.setEncoding("UTF-8");
                result = hh.process(doc, again);
                // If the msc folder does not exist, the FileOutputStream constructor throws
                // FileNotFoundException, which is caught below, and the already-built result is
                // still returned.
                File f = new File(Environment.getExternalStorageDirectory() + "/msc/highlighted1.html");
                FileOutputStream fout = new FileOutputStream(f);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fout.write(result.getBytes());
                fout.flush();
                fout.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (BoilerpipeProcessingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lets the highlighter download the page. Body-only output and image inclusion are always
     * switched on, so the returned HTML holds the body content with its img tags and no head
     * section.
     */
    public static String highlightBody(String url, boolean onlyBody) {
        URL url1 = null;

        try {
            url1 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String result = "";
        KeepEverythingExtractor extractor = CommonExtractors.KEEP_EVERYTHING_EXTRACTOR;
        HTMLHighlighter hh = HTMLHighlighter.newHighlightingInstance();

        // With body-only set, the result is a fragment rather than a full document, but the get
        // methods still parse it, since JXDocument accepts fragments.
        hh.setBodyOnly(true);
        hh.setIncludeImages(true);
        try {

            // This overload downloads the page itself, so no encoding is forced here, unlike in
            // highlightUtf8.
            result = hh.process(url1, extractor);
            // Written to highlighted2.html so that it does not overwrite the copies made by the
            // other highlighters.
            File f = new File(Environment.getExternalStorageDirectory() + "/msc/highlighted2.html");
            FileOutputStream fout = new FileOutputStream(f);
            fout.write(result.getBytes());
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BoilerpipeProcessingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from processing is caught here as well, so it also
            // yields the empty string, while highlightPage lets it reach the caller.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Does the same as highlightBody but with the highlighter's default settings, so the whole
     * document is returned with every text block marked, and a copy is saved as highlighted3.html.
     */
    public static String highlightPage(String url) {
        URL url1 = null;
        try {
            url1 = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String result = "";
        KeepEverythingExtractor extractor = CommonExtractors.KEEP_EVERYTHING_EXTRACTOR;
        HTMLHighlighter hh = HTMLHighlighter.newHighlightingInstance();

        try {
            result = hh.process(url1, extractor);
            File f = new File(Environment.getExternalStorageDirectory() + "/msc/highlighted3.html");
            FileOutputStream fout = new FileOutputStream(f);
            fout.write(result.getBytes());
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BoilerpipeProcessingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * LARGEST_CONTENT_EXTRACTOR keeps only the largest text block as content, so only that block
     * carries the mark class. Running getFullContent on this output then returns the element that
     * contains it.
     */
    public static String highlightLargestContent(String url) {
        URL url1 = null;
        try {
            url1 = new URL(url);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String result = "";
        LargestContentExtractor extractor = CommonExtractors.LARGEST_CONTENT_EXTRACTOR;
        HTMLHighlighter hh = HTMLHighlighter.newHighlightingInstance();
        try {
            result = hh.process(url1, extractor);
            File f = new File(Environment.getExternalStorageDirectory() + "/msc/highlighted4.html");
            FileOutputStream fout = new FileOutputStream(f);
            fout.write(result.getBytes());
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BoilerpipeProcessingException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Reads the first ul of marked HTML and makes one entry for each li that has both a link and
     * marked text. Its title is the first marked text and its href is the first link. The vector
     * is empty when the page has no ul, or when no li holds both.
     */
    public static Vector<DataEntity> getHomeFirst(String result, String url) {
        Vector<DataEntity> dataEntityVector = new Vector<>();
        JXDocument doc = JXDocument.create(result);
        try {
            List<Object> ulList  = doc.sel("//*/ul");
            // ulList.size() is called here, so this relies on sel returning a list rather than
            // null.
            LogUtil.info("轻舟自动解析", "ul共有" + ulList.size() + "个");
            if (ulList != null && ulList.size()>0) {
                // Only the first ul on the page is read. getHomeLast reads the last one instead.
                JXDocument doc2 = JXDocument.create(ulList.get(0).toString());
                List<Object> liList  = doc2.sel("//*/li");
                LogUtil.info("轻舟自动解析", "第一个ul下的li数量" + liList.size() + "个");
                if (liList.size() != 0) {
                    Iterator<Object> itName = liList.iterator();
                    while (itName.hasNext()) {
                        Object liString = itName.next();
                        JXDocument doc3 = JXDocument.create(liString.toString());
                        // Only the first href and the first marked text of each li are used; any
                        // others in the same li are ignored.
                        List<Object> listA  = doc3.sel("//*/a/@href");
                        List<Object> listB  = doc3.sel("//*[@class=\"x-boilerpipe-mark1\"]/text()");
                        if (listA.size() != 0 && listB.size() != 0) {
                            String href = listA.get(0).toString();
                            String mark = listB.get(0).toString();
                            LogUtil.info("轻舟自动解析", "ul下的li的href" + listA.get(0).toString());
                            LogUtil.info("轻舟自动解析", "ul下的li高亮的text" +listB.get(0).toString());
                            // Because && binds tighter than ||, this skips an li when both values
                            // are null or when the marked text is the empty string.
                            if (mark == null && href == null || "".equals(mark)) {
                                continue;
                            }
                            // Any href that does not start with http, https included, gets the
                            // host string prefixed. For example, "/book/7.html" becomes
                            // getHost(url) + "/book/7.html".
                            if (!href.startsWith("http")){
                                href = XpathUtils.getHost(url) + href;
                            }
                            // The title goes in first and the href fourth; summary is left empty
                            // and the remaining arguments are fixed.
                            DataEntity dataEntity = new DataEntity(mark, "", "", href, null, "1", "1");
                            dataEntityVector.add(dataEntity);
                        }
                    }
                }
            }
        } catch (InputMismatchException ime) {
        }
        return dataEntityVector;
    }

    /**
     * Treats each div that has divs nested under it as a block, and makes one entry from each
     * nested div that holds both a link and marked text. The entry's title and summary are picked
     * from the marked texts by length.
     */
    public static Vector<DataEntity> getHomeBlocks(String result, String url) {
        Vector<DataEntity> dataEntityVector = new Vector<>();
        JXDocument doc = JXDocument.create(result);
        // mark and summary are reset for each entry, so an entry whose texts match neither length
        // rule keeps null there.
        String mark = null;
        String summary = null;
        try {
            List<Object> divList  = doc.sel("//*/div");
            LogUtil.info("轻舟自动解析", "div共有" + divList.size() + "个");
            Iterator<Object> divName = divList.iterator();
            while (divName.hasNext()) {
                Object divString = divName.next();
                JXDocument doc2 = JXDocument.create(divString.toString());
                List<Object> divList2  = doc2.sel("//*/div/div");
                LogUtil.info("轻舟自动解析", "每个div下的div数量" + divList2.size() + "个");
                // An outer div with exactly 13 nested divs is skipped as a whole; counts of 12 or
                // 14 are processed.
                if (divList2.size() == 13) {
                    continue;
                }
                Iterator<Object> it2Name = divList2.iterator();
                while (it2Name.hasNext()) {
                    Object div2String = it2Name.next();
                    JXDocument doc3 = JXDocument.create(div2String.toString());
                    List<Object> listA  = doc3.sel("//*/a/@href");
                    List<Object> listB  = doc3.sel("//*[@class=\"x-boilerpipe-mark1\"]/text()");
                    if (listA.size() != 0 && listB.size() != 0) {
                        LogUtil.info("轻舟自动解析", "高亮的text" + listB.size() + "个");
                        // Likewise, a block whose marked-text count is exactly 13 yields no entry.
                        if (listB.size() == 13){
                            continue;
                        }
                        mark = null;
                        summary = null;

                        // When several texts qualify, the last one wins for each field.
                        Iterator<Object> it3Name = listB.iterator();
                        while (it3Name.hasNext()) {
                            Object listBString = it3Name.next();
                            // Only texts of more than 10 chars become the summary and are stored
                            // unfiltered. A text of exactly 10 chars fits neither rule: for
                            // example, texts of 9 and 10 chars give mark from the first and
                            // summary null.
                            if (listBString.toString().length() > 10) {
                                summary = listBString.toString();
                                LogUtil.info("轻舟自动解析", "高亮的简介text" + listBString.toString());
                            }
                            // Titles come from texts of 3 to 9 chars and are passed through
                            // StringFilter. For example, "【Chapter1】" is 10 chars and so is
                            // dropped, while "Chapter 1" (9 chars) is kept as the title.
                            if (listBString.toString().length() > 2 && listBString.toString().length() < 10) {
                                mark = StringFilter(listBString.toString());
                                LogUtil.info("轻舟自动解析", "高亮的text" + StringFilter(listBString.toString()));
                            }
                        }
                        // The first link in the block is used, whichever text the title came from.
                        String href = listA.get(0).toString();
                        if (!href.startsWith("http")){
                            href = XpathUtils.getHost(url) + href;
                        }
                        LogUtil.info("轻舟自动解析", "a的href" + listA.get(0).toString());
                        // Unlike getHomeFirst and getDLDD, entries are added even when mark is
                        // still null.
                        DataEntity dataEntity = new DataEntity(mark, summary, "", href, null, "1", "1");
                        dataEntityVector.add(dataEntity);
                    }
                }
            }
        } catch (InputMismatchException ime) {
        }
        return dataEntityVector;
    }

    /**
     * Makes one entry from each table row that holds both a link and marked text, taking its title
     * from the first marked text or, when that one is short, from the second.
     */
    public static Vector<DataEntity> getTable(String result, String url) {
        Vector<DataEntity> dataEntityVector = new Vector<>();
        JXDocument doc = JXDocument.create(result);
        // Like getHomeBlocks, mark and summary are reset for each row.
        String mark = null;
        String summary = null;
        try {
            // Nested tables are matched as well, so their rows can be visited once for each
            // enclosing table.
            List<Object> tableList  = doc.sel("//*/table");
            LogUtil.info("轻舟自动解析", "table共有" + tableList.size() + "个");
            Iterator<Object> tableName = tableList.iterator();
            while (tableName.hasNext()) {
                Object tableString = tableName.next();
                JXDocument doc2 = JXDocument.create(tableString.toString());
                List<Object> trList  = doc2.sel("//*/tr");
                LogUtil.info("轻舟自动解析", "每个table下的tr数量" + trList.size() + "个");

                if (trList.size() > 0) {
                    Iterator<Object> it2Name = trList.iterator();
                    while (it2Name.hasNext()) {
                        Object trString = it2Name.next();
                        JXDocument doc3 = JXDocument.create(trString.toString());
                        List<Object> listA  = doc3.sel("//*/a/@href");
                        List<Object> listB  = doc3.sel("//*[@class=\"x-boilerpipe-mark1\"]/text()");
                        if (listA.size() != 0 && listB.size() != 0) {
                            LogUtil.info("轻舟自动解析", "高亮的text" + listB.size() + "个");
                            // A row with exactly 13 marked texts is skipped.
                            if (listB.size() == 13){
                                continue;
                            }
                            mark = null;
                            summary = null;
                            // Always true at this point, since listB was checked as non-empty
                            // above.
                            if (listB.size() > 0) {
                                LogUtil.info("轻舟自动解析", "高亮的简介 第0个：" + listB.get(0).toString());
                                // A first text of 2 chars or fewer is treated as noise, and the
                                // second text, if any, becomes the title. summary is only taken
                                // from the first text, and only when it is longer than 10 chars.
                                if (listB.get(0).toString().length() > 2){
                                    // For example, ["A long story title here"] gives mark "A long
                                    // story title here" and the same text as summary, while ["12",
                                    // "Title"] gives mark "Title" and summary null.
                                    mark = StringFilter(listB.get(0).toString());
                                    if (listB.get(0).toString().length() > 10) {
                                        summary = listB.get(0).toString();
                                    }
                                }else if (listB.size() > 1) {
                                    mark = StringFilter(listB.get(1).toString());
                                    if (listB.get(0).toString().length() > 10) {
                                        summary = listB.get(0).toString();
                                    }
                                }
                            }
                            // As in getHomeBlocks, the row is added even when mark stays null,
                            // which happens when the first text has 2 chars or fewer and there is
                            // no second text.
                            String href = listA.get(0).toString();
                            if (!href.startsWith("http")){
                                href = XpathUtils.getHost(url) + href;
                            }
                            DataEntity dataEntity = new DataEntity(mark, summary, "", href, null, "1", "1");
                            dataEntityVector.add(dataEntity);
                        }
                    }
                }
            }
        } catch (InputMismatchException ime) {
        }
        return dataEntityVector;
    }

    /**
     * Makes one entry from each dd of each dl that holds both a link and marked text, with its
     * title taken from the marked texts. Items are skipped when no title survives filtering.
     */
    public static Vector<DataEntity> getDLDD(String result, String url) {
        Vector<DataEntity> dataEntityVector = new Vector<>();
        JXDocument doc = JXDocument.create(result);
        // Declared outside the loops but reset for each dd, so a title never carries over from an
        // earlier item.
        String mark = null;
        try {
            List<Object> dlList  = doc.sel("//*/dl");
            LogUtil.info("轻舟自动解析", "dl共有" + dlList.size() + "个");
            Iterator<Object> dlName = dlList.iterator();
            while (dlName.hasNext()) {
                Object dlString = dlName.next();
                JXDocument doc2 = JXDocument.create(dlString.toString());
                List<Object> ddList  = doc2.sel("//*/dd");
                LogUtil.info("轻舟自动解析", "每个dl下的dd数量" + ddList.size() + "个");
                if (ddList.size() > 0) {
                    Iterator<Object> it2Name = ddList.iterator();
                    while (it2Name.hasNext()) {
                        Object ddString = it2Name.next();
                        JXDocument doc3 = JXDocument.create(ddString.toString());
                        List<Object> listA  = doc3.sel("//*/a/@href");
                        List<Object> listB  = doc3.sel("//*[@class=\"x-boilerpipe-mark1\"]/text()");
                        if (listA.size() != 0 && listB.size() != 0) {
                            mark = null;
                            // the last highlighted text longer than 2 chars becomes the title
                            Iterator<Object> textName = listB.iterator();
                            while (textName.hasNext()) {
                                Object listBString = textName.next();

                                // For example, the texts ["1", "Chapter One", "ok"] give the title
                                // "Chapter One"; "ok" has only 2 chars and does not replace it.
                                if (listBString.toString().length() > 2){
                                    LogUtil.info("轻舟自动解析", "高亮的text" + StringFilter(listBString.toString()));
                                    mark = StringFilter(listBString.toString());
                                }
                            }
                            String href = listA.get(0).toString();
                            LogUtil.info("轻舟自动解析", "a的href" + listA.get(0).toString());
                            // StringFilter can empty a title: "..." is 3 chars, so it is taken,
                            // but filtering leaves "" and the item is skipped here.
                            if ((mark == null || href == null) || "".equals(mark)){
                                continue;
                            }
                            if (!href.startsWith("http")){
                                href = XpathUtils.getHost(url) + href;
                            }
                            DataEntity dataEntity = new DataEntity(mark, "", "", href, null, "1", "1");
                            dataEntityVector.add(dataEntity);
                        }
                    }
                }
            }
        } catch (InputMismatchException ime) {
        }
        return dataEntityVector;
    }

    /**
     * Works like getHomeFirst but reads the last ul match, and it makes entries from each li in it
     * that has both a link and marked text.
     */
    public static Vector<DataEntity> getHomeLast(String result, String url) {
        Vector<DataEntity> dataEntityVector = new Vector<>();
        JXDocument doc = JXDocument.create(result);
        try {
            List<Object> ulList  = doc.sel("//*/ul");
            LogUtil.info("轻舟自动解析", "ul共有" + ulList.size() + "个");
            if (ulList != null && ulList.size()>0) {
                // A ul nested inside the final list can be the last match itself, in which case
                // only its items are read.
                JXDocument doc2 = JXDocument.create(ulList.get(ulList.size()-1).toString());
                List<Object> liList  = doc2.sel("//*/li");
                LogUtil.info("轻舟自动解析", "每个ul下的li数量" + liList.size() + "个");
                // No explicit size check is needed; an empty liList simply skips the loop.
                Iterator<Object> itName = liList.iterator();
                while (itName.hasNext()) {
                    Object liString = itName.next();
                    JXDocument doc3 = JXDocument.create(liString.toString());
                    List<Object> listA  = doc3.sel("//*/a/@href");
                    List<Object> listB  = doc3.sel("//*[@class=\"x-boilerpipe-mark1\"]/text()");
                    if (listA.size() != 0 && listB.size() != 0) {
                        String href = listA.get(0).toString();
                        String mark = listB.get(0).toString();
                        LogUtil.info("轻舟自动解析", "ul下的li的href" + listA.get(0).toString());
                        LogUtil.info("轻舟自动解析", "ul下的li高亮的text" +listB.get(0).toString());
                        if (mark == null && href == null || "".equals(mark)) {
                            continue;
                        }
                        if (!href.startsWith("http")){
                            href = XpathUtils.getHost(url) + href;
                        }
                        DataEntity dataEntity = new DataEntity(mark, "", "", href, null, "1", "1");
                        dataEntityVector.add(dataEntity);
                    }
                }
            }
        } catch (InputMismatchException ime) {
        }
        return dataEntityVector;
    }

    /**
     * Returns the HTML of the element that directly contains the first marked text, such as the
     * div around the spans produced by highlightLargestContent. A null input yields the empty
     * string.
     */
    public static String getFullContent(String result) {
        // on a failed lookup the input is returned unchanged
        String content = result;
        if (result != null) {
            JXDocument doc = JXDocument.create(result);
            try {
                // The same selection is evaluated twice, once for this log line and again below;
                // if nothing matches, get(0) throws IndexOutOfBoundsException here, before content
                // is changed.
                LogUtil.info("轻舟自动", "内容" + doc.sel("//*[@class=\"x-boilerpipe-mark1\"]/..").get(0).toString());
                // /.. selects the parent element, so its whole HTML is returned, sibling unmarked
                // text included.
                content = doc.sel("//*[@class=\"x-boilerpipe-mark1\"]/..").get(0).toString();
            } catch (InputMismatchException ime) {
                ime.printStackTrace();
            }catch (IndexOutOfBoundsException e){
                e.printStackTrace();
            }
        } else {
            content = "";
        }
        LogUtil.info("轻舟自动", "内容结果" + content);
        return content;
    }

    // removes ASCII and full-width punctuation
    public static String StringFilter(String str) throws PatternSyntaxException {
        // Only the listed characters are removed; for example, the hyphen, underscore, double
        // quote and backslash stay. For example, "【Chapter 1】，" becomes "Chapter 1".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        // The pattern is compiled again on each call; str must not be null, because
        // Pattern.matcher throws a NullPointerException on null.
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(str);
        // Trimming runs after removal, so spaces that were next to removed marks at either end
        // disappear too, for example " !Hi! " gives "Hi".
        return matcher.replaceAll("").trim();
    }

}
