/*
 * Colours and resizes runs of text marked by font-like tags while Html.fromHtml builds its
 * Editable. The first unknown tag that Html passes to handleTag makes this object the reader's
 * ContentHandler, and the previous handler is kept in wrapped. From then on every SAX event passes
 * through here. Font and ddbfont start and end tags are handled locally through a stack of Font
 * records, and all other events go unchanged to wrapped, so Html still builds the rest of the
 * text. Spans are applied when a font tag closes and cover the text appended to output since that
 * tag opened.
 */
package com.galnero.ui.view;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html.fromHtml 的标签处理：&lt;ddbfont color="#ff5722" size="16"&gt; 和 &lt;font&gt; 都按 color（颜色）和
 * size（dp 字号）着色、设字号。
 * <p>
 * Html 只把它不认识的标签交给 TagHandler，且不带属性。第一个这样的标签（解析器自动补上的 &lt;html&gt;，
 * 或字符串前加的 &lt;abd&gt;）到来时，本类接管解析器的 ContentHandler，之后的 font/ddbfont 连同属性都由
 * 本类处理，其余标签照旧交给 Html。
 */
public class DdbFontHandler implements Html.TagHandler, ContentHandler {

    private static final String TAG_DDB_FONT = "ddbfont";
    private static final String TAG_FONT = "font";

    /**
     * The handler Html had installed. It is null until the first handleTag call, so it also marks
     * whether the swap has happened.
     */
    private ContentHandler wrapped;
    /**
     * The Editable that Html writes into; its length at a tag's open and close gives the span
     * range.
     */
    private Editable output;
    /**
     * Open font tags with the innermost on top, so nested tags close in reverse order of opening.
     */
    private final Deque<Font> fonts = new ArrayDeque<Font>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Only the first call swaps handlers. Later calls do nothing here: the closing half of
        // that tag, and other unknown tags that Html's handler still reports.
        if (wrapped == null) {
            this.output = output;
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // The match is on localName, ignoring case, so FONT or DdbFont also count; qName is not
        // checked.
        if (isFontTag(localName)) {
            startFont(atts);
        } else {
            wrapped.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (isFontTag(localName)) {
            endFont();
        } else {
            wrapped.endElement(uri, localName, qName);
        }
    }

    private boolean isFontTag(String tag) {
        return TAG_DDB_FONT.equalsIgnoreCase(tag) || TAG_FONT.equalsIgnoreCase(tag);
    }

    private void startFont(Attributes atts) {
        Font font = new Font();
        // Records where the tagged text starts; the end offset is read when the matching tag
        // closes.
        font.start = output.length();
        if (atts != null) {
            font.color = atts.getValue("color");
            font.size = atts.getValue("size");
        }
        fonts.push(font);
    }

    private void endFont() {
        // A closing font tag with nothing on the stack is ignored.
        if (fonts.isEmpty()) {
            return;
        }
        Font font = fonts.pop();
        int end = output.length();
        // A tag that encloses no text gets no span.
        if (font.start == end) {
            return;
        }
        if (!TextUtils.isEmpty(font.color)) {
            try {
                // The colour is trimmed and parsed by Color.parseColor. A value it rejects throws
                // IllegalArgumentException, which is printed, and the size attribute is still
                // tried.
                output.setSpan(new ForegroundColorSpan(Color.parseColor(font.color.trim())),
                        font.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(font.size)) {
            // Keeps only digits and dots, then drops everything from the first dot. So "16.5dp"
            // becomes "16", and "abc" becomes empty and is skipped.
            String digits = font.size.replaceAll("[^0-9.]", "");
            int dot = digits.indexOf('.');
            if (dot >= 0) {
                digits = digits.substring(0, dot);
            }
            if (digits.length() > 0) {
                try {
                    // The true flag makes the size dip rather than pixels. A digit string too long
                    // for an int, such as "99999999999", throws NumberFormatException and gets no
                    // span.
                    output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(digits), true),
                            font.start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This and the remaining ContentHandler callbacks are forwarded unchanged, so Html's handler
     * sees the document as if no swap had occurred.
     */
    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }

    /**
     * Per-tag state: the start offset in output, plus the raw color and size attributes, either of
     * which may be null.
     */
    private static class Font {
        int start;
        String color;
        String size;
    }
}
