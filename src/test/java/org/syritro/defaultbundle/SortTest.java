/*
 * Tests the default bundle's object sorts: attribute sorts, sorts that group nodes by shared
 * neighbours, the sortable id list that re-sorts as the graph changes, and restoring a sort from
 * its tab-separated text. Fixtures such as people() and twoStars() build a small graph and store
 * it in the graph field. The helper run() and the sorters read that field, so each test builds its
 * graph before it runs a sort. Sorts come from generators obtained through service() and name
 * their sorter, a key and string arguments.
 */
package org.syritro.defaultbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.syritro.dex.ObservableGraph;
import org.syritro.workspace.WorkspaceGraph;

import com.sparsity.sparksee.gdb.DataType;
import com.sparsity.sparksee.gdb.Type;
import com.sparsity.sparksee.gdb.Value;

public class SortTest extends HostTestCase {

	/** The graph's nodes, as the host would subclass the list. */
	static class NodeList extends SortableOidList {
		NodeList(WorkspaceGraph graph, ObjectSort objectSort) {
			super(graph, objectSort, true, false);
		}

		public void generateList() {
			// selectNodes gives ids in creation order, p0 to p4 for people(), so a stable sort
			// keeps ties in that order: p1 stays ahead of p3, both aged 20.
			list = new ArrayList<Long>(graph.getObservableGraph().selectNodes());
		}

		public boolean verifyList() {
			return true;
		}
	}

	private WorkspaceGraph graph;
	/**
	 * Type and attribute ids set by people() and read by person(), so person() only works after
	 * people() has run in the same test.
	 */
	private int person, age, name;

	/** People p0..p4 aged 30, 20, -, 20, 40 and named e, b, c, a, d; p0 knows p1, weighing 2. */
	private long[] people() throws Exception {
		graph = newGraph("people");
		ObservableGraph g = graph.getObservableGraph();
		person = g.newNodeType("Person");
		int knows = g.newEdgeType("knows", true);
		age = g.newAttribute(person, "age", DataType.Integer);
		name = g.newAttribute(person, "name", DataType.String);
		g.newAttribute(knows, "since", DataType.Long);
		// An attribute of Type.GlobalType applies to every node and edge type, which is why
		// "weight" is listed among both node sorts and edge sorts.
		int weight = g.newAttribute(Type.GlobalType, "weight", DataType.Double);
		// p2 has no age, so person() leaves that attribute unset and the age sort puts p2 last.
		Integer[] ages = { 30, 20, null, 20, 40 };
		String names = "ebcad";
		long[] oids = new long[5];
		for (int i = 0; i < 5; i++) {
			// Takes the i-th letter, so the names run p0 e, p1 b, p2 c, p3 a, p4 d.
			oids[i] = person(ages[i], names.substring(i, i + 1));
		}
		g.setAttribute(g.newEdge(knows, oids[0], oids[1]), weight, new Value().setDouble(2));
		return oids;
	}

	private long person(Integer personAge, String personName) {
		ObservableGraph g = graph.getObservableGraph();
		long oid = g.newNode(person);
		// With a null age no value is written at all, which gives the missing value rather than a
		// stored null.
		if (personAge != null) {
			g.setAttribute(oid, age, new Value().setInteger(personAge));
		}
		g.setAttribute(oid, name, new Value().setString(personName));
		return oid;
	}

	private static List<String> names(List<ObjectSort> sorts) {
		List<String> output = new ArrayList<String>();
		for (ObjectSort sort : sorts) {
			// Keys read as "Person.age" for a type's attribute or "weight" for a global one; they
			// are sorted so the assertions do not depend on generator order.
			output.add(sort.key);
		}
		Collections.sort(output);
		return output;
	}

	private static ObjectSort find(List<ObjectSort> sorts, String key) {
		for (ObjectSort sort : sorts) {
			if (sort.key.equals(key)) {
				return sort;
			}
		}
		// Fails the test and names the key that no sort carries.
		throw new AssertionError(key);
	}

	private List<Long> run(ObjectSort sort, List<Long> objects) throws Exception {
		// Fetches the sorter from its bundle on each call and hands it the sort's own arguments
		// together with the current graph field.
		return sort.bundledObjectSorter.getServiceFromBundle().sortObjects(graph, objects, sort.arguments);
	}

	@Test
	public void attributeSortsOrderByValueWithMissingValuesLast() throws Exception {
		long[] p = people();
		ObjectSortGenerator generator = service(ObjectSortGenerator.class, AttributeSortGenerator.class.getName());
		// Node sorts cover Person's two attributes plus the global weight, edge sorts cover
		// knows.since plus weight, and getSorts lists weight only once.
		assertEquals(Arrays.asList("Person.age", "Person.name", "weight"), names(generator.getNodeSorts(graph)));
		assertEquals(Arrays.asList("knows.since", "weight"), names(generator.getEdgeSorts(graph)));
		assertEquals(Arrays.asList("Person.age", "Person.name", "knows.since", "weight"), names(generator.getSorts(graph)));

		List<Long> objects = Arrays.asList(p[4], p[3], p[2], p[1], p[0]);
		ObjectSort byAge = find(generator.getNodeSorts(graph), "Person.age");
		// Ages in input order are p4 40, p3 20, p2 missing, p1 20, p0 30: ascending gives 20, 20,
		// 30, 40 with the missing one last, and p3 precedes p1 because it came first in the input.
		assertEquals(Arrays.asList(p[3], p[1], p[0], p[4], p[2]), run(byAge, objects));
		// Arguments come in type and attribute pairs. A later pair breaks ties of an earlier one:
		// here p3 (a) comes before p1 (b), although p1 is first in the input.
		String[] ageThenName = { "Person", "age", "Person", "name" };
		assertEquals(Arrays.asList(p[3], p[1], p[0], p[4], p[2]),
				new AttributeSorter().sortObjects(graph, Arrays.asList(p[1], p[3], p[4], p[2], p[0]), ageThenName));
		// With no arguments the result is p0 to p4 even though the input runs p4 to p0.
		assertEquals(Arrays.asList(p[0], p[1], p[2], p[3], p[4]), new AttributeSorter().sortObjects(graph, objects, new String[0]));
	}

	/** Sources s0, s1 point at a, and b points at targets t0, t1. */
	private long[] twoStars() throws Exception {
		graph = newGraph("stars");
		ObservableGraph g = graph.getObservableGraph();
		int node = g.newNodeType("Node");
		int edge = g.newEdgeType("Edge", true);
		long s0 = g.newNode(node), s1 = g.newNode(node), t0 = g.newNode(node), t1 = g.newNode(node);
		long a = g.newNode(node), b = g.newNode(node);
		g.newEdge(edge, s0, a);
		g.newEdge(edge, s1, a);
		g.newEdge(edge, b, t0);
		g.newEdge(edge, b, t1);
		// Interleaves the ids so that the pairs sharing a neighbour do not start side by side: s0
		// and s1 share the head a, while t0 and t1 share the tail b.
		return new long[] { s0, t0, s1, t1 };
	}

	private static boolean adjacent(List<Long> list, long x, long y) {
		// Both ids must be present; then the absolute difference of 1 means they stand next to
		// each other, in either order.
		return Math.abs(list.indexOf(x) - list.indexOf(y)) == 1;
	}

	@Test
	public void neighbourSortsPutNodesSharingNeighboursTogether() throws Exception {
		long[] nodes = twoStars();
		List<Long> objects = Arrays.asList(nodes[0], nodes[1], nodes[2], nodes[3]);
		for (Class<?> generatorClass : new Class<?>[] { ClusteringNodeSortGenerator.class, HammingNodeSortGenerator.class }) {
			List<ObjectSort> sorts = service(ObjectSortGenerator.class, generatorClass.getName()).getNodeSorts(graph);
			assertEquals(3, sorts.size());
			// Any sort must only permute the input, so the set and the size must match.
			List<Long> any = run(sorts.get(0), objects);
			assertEquals(new HashSet<Long>(objects), new HashSet<Long>(any));
			assertEquals(4, any.size());
			List<Long> ingoing = run(sorts.get(1), objects);
			List<Long> outgoing = run(sorts.get(2), objects);
			// s0 and s1 (nodes 0 and 2) share the outgoing neighbour a, and t0 and t1 (nodes 1 and
			// 3) share the incoming neighbour b, so each directed sort must pair its own couple.
			assertTrue(generatorClass + " " + outgoing, adjacent(outgoing, nodes[0], nodes[2]));
			assertTrue(generatorClass + " " + ingoing, adjacent(ingoing, nodes[1], nodes[3]));
			assertNotEquals(ingoing, outgoing);
			// A two-item list keeps its given order, even with items of separate groups, and a
			// single item comes back unchanged.
			assertEquals(Arrays.asList(nodes[3], nodes[0]), run(sorts.get(0), Arrays.asList(nodes[3], nodes[0])));
			assertEquals(Arrays.asList(nodes[2]), run(sorts.get(0), Arrays.asList(nodes[2])));
		}
	}

	@Test
	public void hammingSortGrowsTheEndThatSharesMostNeighbours() throws Exception {
		graph = newGraph("hamming");
		ObservableGraph g = graph.getObservableGraph();
		int node = g.newNodeType("Node");
		int edge = g.newEdgeType("Edge", true);
		long a = g.newNode(node), b = g.newNode(node), x = g.newNode(node);
		// a and b share three neighbours, b and x the other two
		for (int i = 0; i < 5; i++) {
			long neighbour = g.newNode(node);
			// The first three neighbours go to a and the last two to x, while b gets all five: a
			// {n0,n1,n2}, b {n0..n4}, x {n3,n4}.
			g.newEdge(edge, i < 3 ? a : x, neighbour);
			g.newEdge(edge, b, neighbour);
		}
		List<Long> objects = Arrays.asList(a, b, x);
		// The Hamming distances between neighbour sets are a–b 2, b–x 3 and a–x 5, so b must sit
		// between a and x, and the order a, b, x must come out.
		assertEquals(objects, new HammingNodeSorter().sortObjects(graph, objects, new String[] { "Any" }));
	}

	@Test
	public void sortableListSortsThroughTheRunningSorter() throws Exception {
		long[] p = people();
		List<ObjectSort> sorts = service(ObjectSortGenerator.class, AttributeSortGenerator.class.getName()).getNodeSorts(graph);
		NodeList list = new NodeList(graph, find(sorts, "Person.age"));
		// Ascending by age: p1 and p3 (20), p0 (30), p4 (40), then p2, which has no age.
		assertEquals(Arrays.asList(p[1], p[3], p[0], p[4], p[2]), new ArrayList<Long>(list));
		// reverse turns the whole list around, so the node with no age comes first.
		list.reverse();
		assertEquals(Arrays.asList(p[2], p[4], p[0], p[3], p[1]), new ArrayList<Long>(list));

		list.setObjectSort(find(sorts, "Person.name"));
		// A new sort replaces the reversed order with ascending names a, b, c, d, e, that is p3,
		// p1, p2, p4, p0.
		assertEquals(Arrays.asList(p[3], p[1], p[2], p[4], p[0]), new ArrayList<Long>(list));
		// While the mediator answers false, the list neither re-sorts (the order stays by name)
		// nor takes new nodes, as young shows.
		list.setSortMediator(oidList -> false);
		list.setObjectSort(find(sorts, "Person.age"));
		assertEquals(Arrays.asList(p[3], p[1], p[2], p[4], p[0]), new ArrayList<Long>(list));
		long young = person(10, "f");
		assertFalse(list.contains(young));

		list.setSortMediator(null);
		// The order that follows shows a fresh sort by age over every node: young, whose age 10 is
		// set by now, comes first, p1 is again ahead of p3, and old is last.
		long old = person(50, "g");
		// sorted on the node's OID_ADDED event, before its age was set
		assertEquals(Arrays.asList(young, p[1], p[3], p[0], p[4], p[2], old), new ArrayList<Long>(list));

		SortableOidListObjects selection = new SortableOidListObjects(list);
		// Index 1 holds p1 at this point, so selecting by index selects that id.
		selection.addByIndex(1);
		assertTrue(selection.containsIndex(1));
		assertEquals(p[1], selection.getOID(1));
		assertTrue(selection.contains(p[1]));
		// removeByIndex returns the id it unselects.
		assertEquals(p[1], selection.removeByIndex(1));
		assertFalse(selection.containsIndex(1));
		assertFalse(selection.contains(p[1]));
		// an id that the list does not hold is selected without a position
		selection.addEdge(graph.getObservableGraph().selectEdges().iterator().next());
		// The selected edge has no position in the list, and -1 is not reported as a selected
		// index.
		assertFalse(selection.containsIndex(-1));
		selection.addByIndex(1);
		// Dropping p1 from the graph removes it from both the list and the selection, so neither
		// its id nor its former index is still selected.
		graph.getObservableGraph().drop(p[1]);
		assertFalse(selection.contains(p[1]));
		assertFalse(selection.containsIndex(1));
		assertFalse(list.contains(p[1]));
	}

	@Test
	public void sortTextRestoresTheGeneratedSort() throws Exception {
		// Only builds the graph field; the ids are not needed here.
		people();
		for (Class<?> generatorClass : new Class<?>[] { AttributeSortGenerator.class, ClusteringNodeSortGenerator.class, HammingNodeSortGenerator.class }) {
			for (ObjectSort sort : service(ObjectSortGenerator.class, generatorClass.getName()).getNodeSorts(graph)) {
				// The text is the sorter, key and arguments separated by tabs, with the arguments
				// joined by "|"; the restored sort must equal the generated one and reach the same
				// service.
				ObjectSort restored = new ObjectSort(context,
						sort.bundledObjectSorter + "\t" + sort.key + "\t" + String.join("|", sort.arguments));
				assertEquals(sort, restored);
				assertEquals(sort.key, restored.key);
				assertEquals(sort.bundledObjectSorter.getServiceFromBundle(), restored.bundledObjectSorter.getServiceFromBundle());
			}
		}
	}
}
