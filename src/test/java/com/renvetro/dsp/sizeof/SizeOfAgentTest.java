/*
 * Checks that sizeOfAll grows with string length, array length and contained objects. For a
 * two-node cycle, the deep size must equal each node's shallow size plus the deep sizes of a's
 * string and array.
 */
package com.renvetro.dsp.sizeof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SizeOfAgentTest {

	static class Node {
		String name;
		int[] values;
		Node next;
	}

	@Test
	public void sizesCountStringsArraysWrappersMapsAndCycles() {
		assertTrue(SizeOfAgent.sizeOfAll("abcdefghijklmnopqrstuvwxyz") > SizeOfAgent.sizeOfAll("a"));
		assertTrue(SizeOfAgent.sizeOfAll(new int[100]) > SizeOfAgent.sizeOfAll(new int[10]));
		assertTrue(SizeOfAgent.sizeOfAll(Long.valueOf(1)) > 0);

		Node a = new Node();
		a.name = "first";
		a.values = new int[50];
		Node b = new Node();
		b.next = a;
		a.next = b;
		long shallow = SizeOfAgent.sizeOf(a);
		long deep = SizeOfAgent.sizeOfAll(a);
		assertTrue(shallow > 0);
		// b has no name and no values, so it adds only its shallow size, and the link back to a
		// adds nothing more, which shows each object is counted once.
		assertEquals(deep, SizeOfAgent.sizeOf(a) + SizeOfAgent.sizeOfAll("first") + SizeOfAgent.sizeOfAll(new int[50]) + SizeOfAgent.sizeOf(b));

		HashMap<String, Object> map = new HashMap<String, Object>();
		long empty = SizeOfAgent.sizeOfAll(map);
		List<Object> list = new ArrayList<Object>();
		list.add(a);
		map.put("nodes", list);
		// The key, the list and the map's own entry storage push the total above the empty map
		// plus the node graph.
		assertTrue(SizeOfAgent.sizeOfAll(map) > empty + deep);
	}
}
