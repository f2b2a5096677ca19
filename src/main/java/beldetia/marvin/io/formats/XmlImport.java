package beldetia.marvin.io.formats;

import beldetia.marvin.io.PositionedInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class of the XML readers. Walks the tags of a UTF-8 stream,
 * passing over text, comments and declarations, and keeps the name,
 * the kind and the attributes of the tag just read.
 * The stream is read one byte at a time, so its line count
 * tells the position of that tag.
 */
public class XmlImport {
	private static final Pattern ATTRIBUTE = Pattern.compile(
			"([^\\s=]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	/** The stream that is read. */
	protected PositionedInputStream inputStream;

	private boolean tagClosing;
	private boolean tagSingle;
	private final Hashtable tagProperties = new Hashtable();

	/**
	 * Creates an import that reads nothing until initImport is called.
	 */
	public XmlImport() {
	}

	/**
	 * Sets the stream from which the tags are read.
	 * @param is the stream
	 * @exception IOException if the import cannot be initialized.
	 */
	public void initImport(final PositionedInputStream is) throws IOException {
		inputStream = is;
	}

	/**
	 * Reads on to the next tag.
	 * @param v not used
	 * @return the name of the tag, or null at the end of the stream
	 * @exception IOException if the stream cannot be read
	 */
	public String readNextTag(final Vector v) throws IOException {
		int c;
		while ((c = inputStream.read()) >= 0) {
			if (c != '<') {
				continue;
			}
			String tag = readTagText();
			if (tag == null) {
				return null;
			}
			tag = tag.trim();
			if (tag.startsWith("!") || tag.startsWith("?")) {
				/* comment or declaration */
				continue;
			}
			tagClosing = tag.startsWith("/");
			tagSingle = tag.endsWith("/");
			tag = tag.substring(tagClosing ? 1 : 0,
					tag.length() - (tagSingle ? 1 : 0));
			final String[] nameAndRest = tag.split("\\s", 2);
			tagProperties.clear();
			if (nameAndRest.length > 1) {
				final Matcher m = ATTRIBUTE.matcher(nameAndRest[1]);
				while (m.find()) {
					final String value = m.group(2) != null
							? m.group(2) : m.group(3);
					tagProperties.put(m.group(1), value
							.replace("&lt;", "<").replace("&gt;", ">")
							.replace("&quot;", "\"").replace("&apos;", "'")
							.replace("&amp;", "&"));
				}
			}
			return nameAndRest[0];
		}
		return null;
	}

	/**
	 * Reads the text of a tag up to its closing '&gt;', which ends it only
	 * outside quotes, and in a comment only as "--&gt;".
	 * @return the text between the brackets, or null at the end of the stream
	 */
	private String readTagText() throws IOException {
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		boolean comment = false;
		int quote = 0;
		int dashes = 0;
		int c;
		while ((c = inputStream.read()) >= 0) {
			if (buf.size() == 3) {
				comment = buf.toString("UTF-8").equals("!--");
				dashes = 0;
			}
			if (c == '>' && (comment ? dashes >= 2 : quote == 0)) {
				return buf.toString("UTF-8");
			}
			if (c == '"' || c == '\'') {
				quote = (quote == 0) ? c : (quote == c ? 0 : quote);
			}
			dashes = (c == '-') ? dashes + 1 : 0;
			buf.write(c);
		}
		return null;
	}

	/**
	 * @return <b>true</b> if the tag just read is a closing tag,
	 *	&lt;/name&gt;
	 */
	public boolean isTagClosing() {
		return tagClosing;
	}

	/**
	 * @return <b>true</b> if the tag just read has no content,
	 *	&lt;name ... /&gt;
	 */
	public boolean isTagSingle() {
		return tagSingle;
	}

	/**
	 * Returns an attribute of the tag just read.
	 * @param name the name of the attribute
	 * @return the value, or null if the tag has no such attribute
	 */
	public String getTagProperty(final String name) {
		return (String)tagProperties.get(name);
	}
}
