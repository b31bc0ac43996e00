/*
 * Runs the same checks over each kind in KINDS, where a kind is a maker, two sample values and a
 * default. The checks cover growing and deleting in memory and through the disk, saving as named
 * text sections in one stream, static file save and load, and JAXB XML. Values are compared as
 * text through each array's own toString, so arrays holding byte[], float[] or key lists compare
 * by content rather than identity.
 */
package org.syritro.defaultbundle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.xml.bind.JAXBContext;

import org.junit.Test;
import org.syritro.mapdb.OIDMapKey;

public class IndexedArrayTest {

	/** One kind of array: how to make an empty one, two values and its default value. */
	static class Kind<K> {
		/**
		 * A Supplier, so that each use gets a new empty array.
		 */
		final Supplier<IndexedArray<K>> maker;
		final K first, second, defaultValue;

		Kind(Supplier<IndexedArray<K>> maker, K first, K second, K defaultValue) {
			this.maker = maker;
			this.first = first;
			this.second = second;
			this.defaultValue = defaultValue;
		}

		/**
		 * A fresh array renders the default; xmlRoundTrip compares a grown slot's text with it.
		 */
		String defaultText() {
			return maker.get().toString(defaultValue);
		}

		/** [first, second, first] with the default value set. */
		IndexedArray<K> filled() {
			IndexedArray<K> array = maker.get();
			// The default is set before the size. The three slots are set explicitly because, as
			// unsetSlotGrowsThroughTheDisk shows, setSize leaves slots null and only add fills
			// them with the default.
			array.setDefaultValue(defaultValue);
			array.setSize(3);
			array.set(0, first);
			array.set(1, second);
			array.set(2, first);
			return array;
		}
	}

	private static OIDMapKeyList keyList(String... names) {
		OIDMapKeyList list = new OIDMapKeyList();
		for (String name : names) {
			list.add(new OIDMapKey("Type", name));
		}
		return list;
	}

	/**
	 * Tests pick kinds by position: 5 is strings, 6 multi-byte, 7 multi-float, 8 OIDMapKey and 9
	 * key lists, and the first five match the XML factory's order.
	 */
	private static final List<Kind<?>> KINDS = Arrays.<Kind<?>>asList(
			new Kind<Boolean>(IndexedBooleanArray::new, true, false, true),
			new Kind<Byte>(IndexedByteArray::new, (byte) 1, (byte) -2, (byte) 7),
			new Kind<Integer>(IndexedIntegerArray::new, 1, -2, 7),
			new Kind<Long>(IndexedLongArray::new, 1L, -2L, 7L),
			new Kind<Float>(IndexedFloatArray::new, 1.5f, -2f, 7f),
			new Kind<String>(IndexedStringArray::new, "one", "two words", "none"),
			new Kind<byte[]>(() -> new IndexedMultiByteArray((byte) 2), new byte[] { 1, 2 }, new byte[] { -3, 4 }, new byte[] { 7, 7 }),
			new Kind<float[]>(() -> new IndexedMultiFloatArray((byte) 2), new float[] { 1f, 2.5f }, new float[] { -3f, 4f }, new float[] { 7f, 7f }),
			new Kind<OIDMapKey>(IndexedOIDMapKeyArray::new, new OIDMapKey("Person", "age"), new OIDMapKey("", "weight"), new OIDMapKey()),
			new Kind<OIDMapKeyList>(IndexedOIDMapKeyListArray::new, keyList("a", "b"), keyList("c"), new OIDMapKeyList()));

	private static <K> List<String> texts(IndexedArray<K> array) {
		List<String> output = new ArrayList<String>();
		for (int i = 0; i < array.size(); i++) {
			output.add(array.toString(array.get(i)));
		}
		return output;
	}

	/**
	 * Renders the expected values with the same array's toString, so both sides of each comparison
	 * are lists of text.
	 */
	private static <K> List<String> texts(IndexedArray<K> array, @SuppressWarnings("unchecked") K... values) {
		List<String> output = new ArrayList<String>();
		for (K value : values) {
			output.add(array.toString(value));
		}
		return output;
	}

	private static <K> void growAndDelete(Kind<K> kind, boolean minimizeMemoryUsage) {
		IndexedArray<K> array = kind.filled();
		// Adding two slots gives [first, second, first, default, default]. Deleting positions 0
		// and 3 then gives [second, first, default], so the survivors keep their order.
		array.add(2, minimizeMemoryUsage);
		assertEquals(texts(array, kind.first, kind.second, kind.first, kind.defaultValue, kind.defaultValue), texts(array));
		array.delete(new TreeSet<Integer>(Arrays.asList(0, 3)), minimizeMemoryUsage);
		assertEquals(texts(array, kind.second, kind.first, kind.defaultValue), texts(array));
	}

	/**
	 * Lists temporary files whose names start with "arrayCopy"; the test compares this set before
	 * and after, so growing with minimized memory must leave none behind.
	 */
	private static Set<String> temporaryCopies() {
		return new HashSet<String>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).list((folder, name) -> name.startsWith("arrayCopy"))));
	}

	/** A slot that was never set, then a value, grown through the disk. */
	private static <K> void unsetSlotGrowsThroughTheDisk(Kind<K> kind) {
		IndexedArray<K> array = kind.maker.get();
		array.setDefaultValue(kind.defaultValue);
		array.setSize(2);
		array.set(1, kind.first);
		// Growing through the disk must keep slot 0 null, keep slot 1's value and give the new
		// slot 2 the default.
		array.add(1, true);
		assertNull(array.get(0));
		assertEquals(texts(array, kind.first, kind.defaultValue), Arrays.asList(array.toString(array.get(1)), array.toString(array.get(2))));
	}

	@Test
	public void everyArrayGrowsWithItsDefaultAndDeletesInOrder() {
		Set<String> copies = temporaryCopies();
		for (Kind<?> kind : KINDS) {
			growAndDelete(kind, false);
			growAndDelete(kind, true);
		}
		assertEquals(copies, temporaryCopies());
		// Strings, OIDMapKey and key lists get the disk growth check with a never-set slot.
		for (int i : new int[] { 5, 8, 9 }) {
			unsetSlotGrowsThroughTheDisk(KINDS.get(i));
		}
		// the slots that a list array grows by are lists of their own
		for (boolean minimizeMemoryUsage : new boolean[] { false, true }) {
			IndexedOIDMapKeyListArray lists = new IndexedOIDMapKeyListArray();
			lists.add(2, minimizeMemoryUsage);
			lists.get(0).add(new OIDMapKey("Type", "a"));
			assertEquals(0, lists.get(1).size());
		}
		// With no default set, a two-byte-wide array grows by a zeroed two-byte value.
		IndexedMultiByteArray bytes = new IndexedMultiByteArray((byte) 2);
		bytes.add(1, false);
		assertArrayEquals(new byte[2], bytes.get(0));
	}

	@Test
	public void textSectionsOfEveryArrayReadBackFromOneStream() throws Exception {
		StringWriter text = new StringWriter();
		PrintWriter out = new PrintWriter(text);
		List<IndexedArray<?>> saved = new ArrayList<IndexedArray<?>>();
		for (int i = 0; i < KINDS.size(); i++) {
			saved.add(KINDS.get(i).filled());
			// Each array is written as a section named "array" plus its position, all to one
			// writer.
			IndexedArrayHandler.save(saved.get(i), "array" + i, out);
		}
		out.flush();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The stream overload must write the same text as the writer overload, which is checked as
		// a prefix of the combined text.
		IndexedArrayHandler.save(saved.get(0), "array0", stream);
		assertEquals(true, text.toString().startsWith(stream.toString()) && stream.size() > 0);
		BufferedReader in = new BufferedReader(new StringReader(text.toString()));
		for (int i = 0; i < KINDS.size(); i++) {
			IndexedArray<?> loaded = KINDS.get(i).maker.get();
			// Each section opens with its name line; load must stop at the end of its section,
			// otherwise the next name line would not be read correctly.
			assertEquals(true, IndexedArrayHandler.equals(in.readLine(), "array" + i));
			IndexedArrayHandler.load(loaded, in);
			assertEquals(texts(saved.get(i)), texts(loaded));
		}
	}

	@Test
	public void staticSaveAndLoadRoundTripThroughAFile() throws Exception {
		File file = File.createTempFile("indexedArray", ".txt");
		file.deleteOnExit();
		// every type with a static save(array, File) and load(File)
		for (int i : new int[] { 1, 2, 3, 4, 5, 8, 9 }) {
			IndexedArray<?> array = KINDS.get(i).filled();
			Class<?> type = array.getClass();
			type.getMethod("save", type, File.class).invoke(null, array, file);
			assertEquals(texts(array), texts((IndexedArray<?>) type.getMethod("load", File.class).invoke(null, file)));
		}
		// Multi-float is saved to a File but loaded from an InputStream.
		IndexedMultiFloatArray multiFloats = (IndexedMultiFloatArray) KINDS.get(7).filled();
		IndexedMultiFloatArray.save(multiFloats, file);
		assertEquals(texts(multiFloats), texts(IndexedMultiFloatArray.load(new FileInputStream(file))));
	}

	private static void xmlRoundTrip(JAXBContext jaxb, Kind<?> kind) throws Exception {
		IndexedArray<?> array = kind.filled();
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		jaxb.createMarshaller().marshal(array, xml);
		IndexedArray<?> read = (IndexedArray<?>) jaxb.createUnmarshaller().unmarshal(new ByteArrayInputStream(xml.toByteArray()));
		assertEquals(texts(array), texts(read));
		// Growing the unmarshaled array by one slot must give the default at position 3, so the
		// default value travels through the XML too.
		read.add(1, false);
		assertEquals(kind.defaultText(), texts(read).get(3));
	}

	@Test
	public void factoryTypesRoundTripThroughXml() throws Exception {
		// The context is built from the object factory. Each factory product must have the same
		// class as the KINDS entry at the same position.
		JAXBContext jaxb = JAXBContext.newInstance(IndexedArrayObjectFactory.class);
		IndexedArrayObjectFactory factory = new IndexedArrayObjectFactory();
		Object[] made = { factory.createIndexedBooleanArray(), factory.createIndexedByteArray(), factory.createIndexedIntegerArray(),
				factory.createIndexedLongArray(), factory.createIndexedFloatArray() };
		for (int i = 0; i < made.length; i++) {
			assertEquals(made[i].getClass(), KINDS.get(i).maker.get().getClass());
			xmlRoundTrip(jaxb, KINDS.get(i));
		}
		// Multi-byte is not among the factory's five and gets a context built from its own class.
		xmlRoundTrip(JAXBContext.newInstance(IndexedMultiByteArray.class), KINDS.get(6));
	}
}
