package beldetia.marvin.common;

import beldetia.marvin.io.PositionedInputStream;
import beldetia.marvin.io.formats.XmlImport;
import beldetia.marvin.util.text.ColorParser;
import beldetia.struc.MPoint;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads objects described in XML from a stream, constructing them
 * and calling their methods by reflection.
 */

public class MGUIXMLReader extends XmlImport {
	private static Hashtable knownClasses;

	static {
		/* classes which can be referred to by their simple names */
		final StringTokenizer tok = new StringTokenizer(
		    "beldetia.struc.MPoint " +
		    "beldetia.struc.graphics.MEFlow " +
		    "beldetia.struc.graphics.MPolyline " +
		    "beldetia.struc.graphics.MRectangle " +
		    "beldetia.struc.graphics.MBracket " +
		    "beldetia.struc.graphics.MTextBox " +

		    "beldetia.marvin.sketch.modules.ArrowSM " +
		    "beldetia.marvin.sketch.modules.ArrowSM$Regular " +
		    "beldetia.marvin.sketch.modules.ArrowSM$TwoHeaded " +
		    "beldetia.marvin.sketch.modules.EFlow1SM " +
		    "beldetia.marvin.sketch.modules.EFlowSM " +
		    "beldetia.marvin.sketch.modules.BracketSM " +
		    "beldetia.marvin.sketch.modules.LineSM " +
		    "beldetia.marvin.sketch.modules.PolylineSM " +
		    "beldetia.marvin.sketch.modules.RectangleSM " +
		    "beldetia.marvin.sketch.modules.TextBoxSM");
		
		final Hashtable ht = new Hashtable();
		while (tok.hasMoreTokens()) {
			final String className = tok.nextToken();
			ht.put(className.substring(className.lastIndexOf('.') + 1),
					className);
		}
		knownClasses = ht;
	}
	
	/**
	 * Creates an MGUIXMLReader using the specified InputStream.
	 * @exception IOException if the import cannot be initialized.
	 */
	public MGUIXMLReader(final InputStream stream) throws IOException {
		super();
		initImport(new PositionedInputStream(stream));
	}
	
	/**
	 * Returns the number of lines have already been read
	 * since the construction of this object.
	 * @return int
	 */
	public int getLineCount() {
		return inputStream.getLineCount();
	}
	
	/**
	 * Reads the current object element from the stream.
	 * The element may contain constructor and call tags.
	 * @param name the name of the object
	 * @param superClass the required superclass of the object
	 * @param list the list in which the object will be appended
	 * @param tbl the hashtable in which the object will be
	 * 	added using its id, if it has one
	 * @see #getTagProperty(String)
	 */
	public void readObject(
			final String name, final Class superClass,
			final Vector list, final Hashtable tbl)
			throws IOException {
		final String id = getTagProperty("id");
		final Class theClass =
				classForName(getTagProperty("class"));
		if (!superClass.isAssignableFrom(theClass)) {
			throw new IOException(String.valueOf(superClass) +
					" is not assignable from " + theClass);
		}
		
		Object object = null;
		/* loop on comp tags */
		if (!isTagSingle()) {
			String tagName;
			while ((tagName = readNextTag(null)) != null) {
				if (tagName.equalsIgnoreCase(name) &&
						isTagClosing() && !isTagSingle()) {
					break;
				} else if (tagName.equalsIgnoreCase("constructor")) {
					if (object != null) {
						throw new IOException(name + " " + id
								+ " already constructed");
					}
					object = createInstance(theClass);
				} else if (tagName.equalsIgnoreCase("call")) {
					if (object == null) {
						try {
							/* create new object with default constructor */
							object = theClass.newInstance();
						} catch (final IllegalAccessException e) {
							throw new IOException("" + theClass + ": " +
									"illegal constructor access");
						} catch (final InstantiationException e) {
							throw new IOException(e.toString());
						}
					}
					callMethod(theClass, object);
				}
			}
		}
		
		/* default constructor with no args */
		if (object == null) {
			try {
				object = theClass.newInstance();
			} catch (final IllegalAccessException e) {
				throw new IOException("illegal access of constructor" +
						" for " + theClass);
			} catch (final InstantiationException e) {
				throw new IOException(e.toString());
			}
		}
		if (list != null) {
			list.addElement(object);
		}
		if (tbl != null && id != null) {
			tbl.put(id, object);
		}
	}
	
	/**
	 * Calls the method named by the "name" property of the call tag
	 * on the current object.
	 * @param cls		the class of the object
	 * @param object 	the current reference
	 * @exception IOException gets the name of the method, reads and
	 *	builds up arguments using readArguments().
	 *	If the method does not exist,
	 *	or is not accessible a proper exception is thrown.
	 * @see #readArguments(String)
	 */
	private void callMethod(final Class cls, final Object object)
			throws IOException {
		final String methodName = getTagProperty("name");
		final Object[] classArgs = readArguments("call");
		try {
			final Class[] args = (Class[])classArgs[0];
			final Object[] vals = (Object[])classArgs[1];
			cls.getMethod(methodName, args).invoke(object, vals);
		} catch (final NoSuchMethodException e) {
			throw new IOException(cls.toString() + "." + methodName + ": " +
					"method not found");
		} catch (final IllegalAccessException e) {
			throw new IOException(cls.toString() + "." + methodName + ": " +
					"illegal method access");
		} catch (final InvocationTargetException e) {
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Creates an instance of the class.
	 * @exception IOException Calls readArguments().
	 *					A proper exception is thrown, if 
	 *					no constructor defined with such arguments.
	 * @see #readArguments(String)
	 */
	private Object createInstance(final Class cls)
			throws IOException {
		final Object[] classArgs = readArguments("constructor");
		try {
			final Class[] args = (Class[])classArgs[0];
			final Object[] vals = (Object[])classArgs[1];
			final Constructor constr = cls.getConstructor(args);
			return constr.newInstance(vals);
		} catch (final NoSuchMethodException e) {
			throw new IOException("constructor not found for " + cls);
		} catch (final IllegalAccessException e) {
			throw new IOException("illegal access of constructor" +
					" for " + cls);
		} catch (final InstantiationException e) {
			throw new IOException(e.toString());
		} catch (final InvocationTargetException e) {
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * Reads the arguments of a constructor or a method.
	 * The <name> is the tag of the caller element constructor or call).
	 * Each argument is read by readArgument().
	 * @exception IOException readNextTag()
	 */
	private Object[] readArguments(final String name) throws IOException {
		final Vector classList = new Vector();
		final Vector valueList = new Vector();
		String tagName;
		while ((tagName = readNextTag(null)) != null) {
			if (tagName.equalsIgnoreCase(name) &&
					isTagClosing() && !isTagSingle()) {
				break;
			} else if (tagName.equalsIgnoreCase("arg")) {
				final Object[] classAndValue = readArgument();
				classList.addElement(classAndValue[0]);
				valueList.addElement(classAndValue[1]);
			}
		}
		final Class[] classes = new Class[classList.size()];
		final Object[] values = new Object[valueList.size()];
		classList.copyInto(classes);
		valueList.copyInto(values);
		return new Object[]{
			classes,
			values
		};
	}
	
	/**
	 * Reads an argument. If there is an array, readArray() is called.
	 * Possible simple arg tags are <I><br>&lt;arg class="String"
	 * value="1.5" /&gt; </br><br>&lt;arg class="int" value="4" /&gt; </br>
	 * <br>&lt;arg class="double" value="1.5" /&gt; </br>
	 * <br>&lt;arg class="Color" value="0xFFFFFF" /&gt; </br>
	 * <br>&lt;arg parse="MPoint 123.4 45.6" /&gt; </br></I>
	 * @return array containing the class, and value of the argument.
	 * @exception IOException If the argument cannot be read.
	 * @see #readArray()
	 */
	private Object[] readArgument() throws IOException {
		final String type = getTagProperty("class");
		final String value = getTagProperty("value");
		final String parse = getTagProperty("parse");
		/* simple arg element */
		if (isTagSingle()) {
			/* parse property */
			if (parse != null) {
				final Object[] classAndValue = parseMPoint(parse);
				if (classAndValue != null) {
					return classAndValue;
				}
			/* type and value properties */
			} else if (type != null && value != null) {
				if (type.equals("String")) {
					return new Object[]{
						String.class,
						value
					};
				} else if (type.equals("int")) {
					return new Object[]{
						int.class,
						parseInt(value)
					};
				} else if (type.equals("double")) {
					return new Object[]{
						double.class,
						parseDouble(value)
					};
				} else if (type.equals("Color")) {
					return new Object[]{
						Color.class,
						parseColor(value)
					};
				} else {
					throw new IOException("value \"" + value +
							"\" cannot be parsed, " + type +
							" is unknown");
				}
			}
			throw new IOException("arg cannot be parsed" +
					", type=" + type +
					", value=" + value +
					", parse=" + parse);
		
		/* a compound arg tag may only contain one array tag */
		}
		Object[] array = null;
		String tagName;
		while ((tagName = readNextTag(null)) != null) {
			if (tagName.equalsIgnoreCase("arg") &&
					isTagClosing() && !isTagSingle()) {
				break;
			} else if (tagName.equalsIgnoreCase("array")) {
				if (array != null) {
					throw new IOException("an array is already " +
							"defined in arg");
				}
				array = readArray();
			} else {
				throw new IOException(tagName +
						" is not allowed in arg");
			}
		}
		if (array == null) {
			throw new IOException("empty arg element");
		}
		return array;
	}
	
	/**
	 * Reads an array element.
	 * Read elements of the array by readElement().
	 * @exception IOException readNextTag(), getTagProperty()
	 * @see #readElement(Class)
	 */
	private Object[] readArray() throws IOException {
		final Vector valueList = new Vector();
		
		final Class elemType = classForName(getTagProperty("class"));
		
		/* isTagSingle not needed to be checked */
		String tagName;
		while ((tagName = readNextTag(null)) != null) {
			if (tagName.equalsIgnoreCase("array") &&
					isTagClosing() && !isTagSingle()) {
				break;
			} else if (tagName.equalsIgnoreCase("elem")) {
				valueList.addElement(readElement(elemType));
			} else {
				throw new IOException("unknown tag \"" +
						tagName + "\" in array");
			}
		}

		final Object array =
				Array.newInstance(elemType, valueList.size());
		for (int i = 0; i < valueList.size(); i++) {
			Array.set(array, i, valueList.elementAt(i));
		}
		return new Object[]{
			array.getClass(),
			array
		};
	}
	
	/**
	 * Reads an element of an array.
	 * The value is taken from the parse or value property and
	 * converted to the given element type.
	 * @exception IOException getTagProperty(), readNextTag()
	 * @see #getTagProperty(String)
	 * @see #readNextTag(Vector)
	 */
	private Object readElement(final Class elemType) throws IOException {
		final String value = getTagProperty("value");
		final String parse = getTagProperty("parse");
		/* simple elem element */
		if (isTagSingle()) {
			/* parse property */
			if (parse != null) {
				final Object[] classAndValue = parseMPoint(parse);
				if (classAndValue != null) {
					return classAndValue[1];
				} else {
					throw new IOException("parse property cannot be parsed");
				}
			/* value property, with cast conversion */
			} else if (value != null) {
				if (String.class.equals(elemType)) {
					return value;
				} else if (Integer.class.equals(elemType) ||
						int.class.equals(elemType)) {
					return parseInt(value);
				} else if (Double.class.equals(elemType) ||
						double.class.equals(elemType)) {
					return parseDouble(value);
				} else if (Color.class.equals(elemType)) {
					return parseColor(value);
				} else {
					throw new IOException("value cannot be parsed" +
							", " + elemType + " is unknown");
				}
			} else {
				throw new IOException("neither parse nor value" +
						" specified");
			}
		}
		/* skip to the end of the compound elem element */
		String tagName;
		while ((tagName = readNextTag(null)) != null) {
			if (tagName.equalsIgnoreCase("elem") &&
					isTagClosing() && !isTagSingle()) {
				break;
			}
		}
		throw new IOException("elem cannot be parsed" +
				", value=" + value + ", parse=" + parse);
	}
	
	/**
	 * @return {class, value} arrays. i.e. MPoint correct classes.
	 *	e.g. parseMPoint("MPoint 6.4 14.8"); 
	 *		returns {MPoint.class, new MPoint(6.4 , 14.8)});
	 *	or null if string does not define an MPoint
	 */
	private Object[] parseMPoint(final String parse)
			throws IOException {
		final Object[] res = new Object[2];
		if (parse.startsWith("MPoint ")) {
			res[0] = MPoint.class;
			final StringTokenizer tok = new StringTokenizer(parse);
			tok.nextToken();	/* MPoint */
			try {
				final double x = Double.valueOf(tok.nextToken()).doubleValue();
				final double y = Double.valueOf(tok.nextToken()).doubleValue();
				res[1] = new MPoint(x, y);
				return res;
			} catch (final NumberFormatException | NoSuchElementException e) {
				throw new IOException("cannot parse " + parse);
			}
		}
		return null;
	}

	/**
	 * @return an {Integer} representing the integer value given by the
	 * parameter. e.g. parseInt("23"); returns 23
	 */
	private Integer parseInt(final String value)
		throws IOException {
		try {
			return Integer.valueOf(value);
		} catch (final NumberFormatException e ) {
			/* not a simple int, could be SwingConstants.CENTER for example */
		}
		try {
			final String[] str = new String[]{value};
			final Class cls = resolveClass(str);
			final Field f = cls.getField(str[0]);
			return new Integer(f.getInt(null));
		} catch (final IllegalAccessException e) {
			throw new IOException(value + ": illegal access");
		} catch (final NoSuchFieldException e) {
			throw new IOException(value + ": field does not exist");
		}
	}
	
	/**
	 * @return an {Double} representing the double value given by the 
	 *		parameter. e.g. parseDouble("2.3"); returns 2.3
	 */
	private Double parseDouble(final String value)
			throws IOException {
		try {
			return Double.valueOf(value);
		} catch (final NumberFormatException e ) {
			/* not a simple double, 
			 * could be Double.MAX_VALUE for example
			 */
		}
		try {
			final String[] str = new String[]{value};
			final Class cls = resolveClass(str);
			final Field f = cls.getField(str[0]);
			return new Double(f.getDouble(null));
		} catch (final IllegalAccessException e) {
			throw new IOException(value + ": illegal access");
		} catch (final NoSuchFieldException e) {
			throw new IOException(value + ": field does not exist");
		}
	}

	private Color parseColor(final String value)
			throws IOException {
		try {
			return ColorParser.parseColor(value);
		} catch (final IllegalArgumentException e) {
			throw new IOException(value + ": color cannot be parsed");
		}
	}
	
	/**
	 * Calculates the class and name from the string given as
	 * parameter.
	 * @param str array with one element, the value to be parsed
	 * @return The class and in str returns the field name.
	 * @exception IOException
	 */ 
	private Class resolveClass(final String[] str) throws IOException {
		final String s = str[0];
		final int dot = s.lastIndexOf('.');
		if (dot > 0) {
			final Class cls = classForName(s.substring(0, dot));
			if (cls != null) {
				str[0] = s.substring(dot + 1);	/* skip dot */
				return cls;
			}
		}
		throw new IOException("Class not found for " + s);
	}
	
	private Class classForName(final String name) throws IOException {
		String className = name;
		if (name.indexOf('.') < 0) {
			className = (String)knownClasses.get(name);
		}
		if (className != null) {
			try {
				return Class.forName(className, false,
						MGUIXMLReader.class.getClassLoader());
			} catch (final ClassNotFoundException e) {
				/* reported by the exception below */
			}
		}
		throw new IOException(name + ": class not found");
	}
}
