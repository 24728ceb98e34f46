/*
 * Stand-in for boilerpipe's HTMLHighlighter: the served boilerpipe 1.2.2 has no setBodyOnly or
 * setIncludeImages, so this class, put ahead of the library's, holds the members BoilerpipeUtils
 * calls. boilerpipe finds the content blocks; jsoup re-reads the page and wraps each text that a
 * content block holds in an element of class x-boilerpipe-mark1.
 */
package de.l3s.boilerpipe.sax;

import de.l3s.boilerpipe.BoilerpipeExtractor;
import de.l3s.boilerpipe.BoilerpipeProcessingException;
import de.l3s.boilerpipe.document.TextBlock;
import de.l3s.boilerpipe.document.TextDocument;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Marks a page's main text in HTML. Boilerpipe finds the content blocks, jsoup parses the page
 * again, and each text node outside script and style whose trimmed, space-collapsed text appears
 * in a content block is wrapped in a mark span. Images are then optionally dropped, and the body
 * or the whole page is returned.
 */
public final class HTMLHighlighter {
    private boolean bodyOnly;
    private boolean includeImages;

    private HTMLHighlighter() {
    }

    public static HTMLHighlighter newHighlightingInstance() {
        return new HTMLHighlighter();
    }

    public void setBodyOnly(boolean bodyOnly) {
        this.bodyOnly = bodyOnly;
    }

    public void setIncludeImages(boolean includeImages) {
        this.includeImages = includeImages;
    }

    public String process(URL url, BoilerpipeExtractor extractor)
            throws IOException, BoilerpipeProcessingException, SAXException {
        HTMLDocument page = HTMLFetcher.fetch(url);
        TextDocument doc = new BoilerpipeSAXInput(page.toInputSource()).getTextDocument();
        extractor.process(doc);
        return process(doc, page.toInputSource());
    }

    /** Marks the texts of is that doc's content blocks hold; is must not have been read yet. */
    public String process(TextDocument doc, InputSource is) throws BoilerpipeProcessingException {
        List<String> content = new ArrayList<>();
        for (TextBlock block : doc.getTextBlocks()) {
            if (block.isContent()) {
                content.add(block.getText());
            }
        }
        Document html;
        try {
            html = Jsoup.parse(read(is), "");
        } catch (IOException e) {
            throw new BoilerpipeProcessingException(e);
        }
        List<TextNode> texts = new ArrayList<>();
        for (Element element : html.body().getAllElements()) {
            if (!"script".equals(element.tagName()) && !"style".equals(element.tagName())) {
                texts.addAll(element.textNodes());
            }
        }
        for (TextNode text : texts) {
            String words = text.text().trim().replaceAll("\\s+", " ");
            for (String block : content) {
                // A text node is matched when its text is a substring of some block's text, not by
                // the block's position as in boilerpipe's own highlighter. So a short text, such
                // as one word, is marked wherever it also occurs inside a content block.
                if (!words.isEmpty() && block.contains(words)) {
                    text.wrap("<span class=\"x-boilerpipe-mark1\"></span>");
                    break;
                }
            }
        }
        if (!includeImages) {
            html.select("img").remove();
        }
        return bodyOnly ? html.body().html() : html.outerHtml();
    }

    private static String read(InputSource is) throws IOException {
        Reader reader = is.getCharacterStream();
        if (reader == null) {
            reader = new InputStreamReader(is.getByteStream(),
                    is.getEncoding() == null ? "UTF-8" : is.getEncoding());
        }
        StringWriter out = new StringWriter();
        char[] buffer = new char[8192];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString();
    }
}
