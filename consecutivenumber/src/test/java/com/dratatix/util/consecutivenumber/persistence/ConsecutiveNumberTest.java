/*
 * Checks that ConsecutiveNumber hands out a counter for each context and item, that resets set
 * where the next number starts, and that the numbers are guarded by a semaphore. Each test works
 * in its own contexts, so the first call for a new item expects 1.
 */
package com.dratatix.util.consecutivenumber.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dratatix.util.consecutivenumber.model.ConsecutiveNumberException;
import com.dratatix.util.utSemaphore.utSemaphore;
import com.olf.openjvs.Table;
import org.junit.jupiter.api.Test;

class ConsecutiveNumberTest {

	@Test
	void countsPerContextAndItem() throws Exception {
		ConsecutiveNumber numbers = new ConsecutiveNumber("Deals");
		ConsecutiveNumber other = new ConsecutiveNumber("Trades");
		// Counters are kept separately: "a" and "b" in Deals count on their own, and "a" in Trades
		// starts again at 1.
		assertEquals(1, numbers.next("a"));
		assertEquals(2, numbers.next("a"));
		assertEquals(1, numbers.next("b"));
		assertEquals(3, numbers.next("a"));
		assertEquals(1, other.next("a"));

		// Without a value, the next call after a reset returns 1. With a value, the next call
		// returns that value, even for an item such as "c" that had no counter before.
		numbers.resetItem("a");
		assertEquals(1, numbers.next("a"));
		numbers.resetItem("b", 10);
		assertEquals(10, numbers.next("b"));
		numbers.resetItem("c", 5);
		assertEquals(5, numbers.next("c"));

		// resetContext clears only the Deals items, so "a" in Trades goes on at 2.
		numbers.resetContext();
		assertEquals(1, numbers.next("b"));
		assertEquals(2, other.next("a"));

		// '_' in a context or item is a name, not a pattern
		ConsecutiveNumber dash = new ConsecutiveNumber("INV-2024");
		// These counters exist so that treating '_' as a one-character wildcard would show.
		// INV_2024 would match INV-2024 and EU_GAS would match EU1GAS, and the calls below would
		// return 2 or more instead of 1.
		dash.next("EUR");
		dash.next("EU1GAS");
		ConsecutiveNumber underscore = new ConsecutiveNumber("INV_2024");
		assertEquals(1, underscore.next("EUR"));
		assertEquals(2, underscore.next("EUR"));
		assertEquals(1, dash.next("EU_GAS"));
	}

	@Test
	void refusesEmptyNamesAndBadSemaphoreSettings() throws Exception {
		// Blank names throw: a context of one space, an empty or null item, and a blank item in
		// either reset. So does a semaphore setting whose second value is 0.
		assertThrows(ConsecutiveNumberException.class, () -> new ConsecutiveNumber(" "));
		ConsecutiveNumber numbers = new ConsecutiveNumber("Empty");
		assertThrows(ConsecutiveNumberException.class, () -> numbers.next(""));
		assertThrows(ConsecutiveNumberException.class, () -> numbers.resetItem(null));
		assertThrows(ConsecutiveNumberException.class, () -> numbers.resetItem(" ", 3));
		assertThrows(ConsecutiveNumberException.class, () -> numbers.configureUtSemaphore(1, 0, 1));
	}

	@Test
	void waitsForTheSemaphoreAndGivesUp() throws Exception {
		ConsecutiveNumber numbers = new ConsecutiveNumber("Locked");
		numbers.configureUtSemaphore(7, 1, 2);
		// The holder takes the same id and the name "ConsecutiveNumber_" plus the context, which
		// next then has to wait for; lock returns 1 once the lock is taken.
		utSemaphore holder = new utSemaphore(7, "ConsecutiveNumber_Locked");
		assertEquals(1, holder.lock());
		try {
			long start = System.currentTimeMillis();
			ConsecutiveNumberException e = assertThrows(ConsecutiveNumberException.class, () -> numbers.next("a"));
			assertTrue(e.getMessage().contains("permanently denying"));
			// next gives up only after waiting, so at least 900 ms must have passed before it
			// throws.
			assertTrue(System.currentTimeMillis() - start >= 900);
			// the lock is one per id and name: another context and another id still get numbers
			assertEquals(1, new ConsecutiveNumber("Unlocked").next("a"));
			ConsecutiveNumber otherId = new ConsecutiveNumber("Locked");
			// The same context under id 8 uses another semaphore, so id 7 does not block it.
			otherId.configureUtSemaphore(8, 1, 1);
			assertEquals(1, otherId.next("b"));
		} finally {
			// Releasing in finally keeps the last call and later tests from waiting even if an
			// assertion fails.
			holder.unlock();
		}
		// The refused call used no number, because the first number for "a" is still 1.
		assertEquals(1, numbers.next("a"));
	}

	@Test
	void resetsABatchOfItems() throws Exception {
		ConsecutiveNumber numbers = new ConsecutiveNumber("Batch");
		// An empty batch table changes nothing. Rows give an item and its new start as a string.
		Table empty = ConsecutiveNumber.createBatchTable();
		numbers.resetBatch(empty);
		Table first = ConsecutiveNumber.createBatchTable();
		first.setString("item", first.addRow(), "a");
		first.setString("long_number", 1, "3");
		numbers.resetBatch(first);
		assertEquals(3, numbers.next("a"));
		numbers.next("b");

		Table batch = ConsecutiveNumber.createBatchTable();
		// An empty long_number works like resetItem without a value, so the next number for "b" is
		// 1.
		String[][] rows = { { "a", "5" }, { "b", "" }, { "c", "7" } };
		for (String[] r : rows) {
			int row = batch.addRow();
			batch.setString("item", row, r[0]);
			batch.setString("long_number", row, r[1]);
		}
		numbers.resetBatch(batch);
		assertEquals(5, numbers.next("a"));
		assertEquals(1, numbers.next("b"));
		assertEquals(7, numbers.next("c"));

		// Row 2 set to "a" makes "a" appear twice, which is refused. A blank item and a table
		// without long_number are refused too.
		batch.setString("item", 2, "a");
		assertThrows(ConsecutiveNumberException.class, () -> numbers.resetBatch(batch));
		batch.setString("item", 2, " ");
		assertThrows(ConsecutiveNumberException.class, () -> numbers.resetBatch(batch));
		batch.delCol("long_number");
		assertThrows(ConsecutiveNumberException.class, () -> numbers.resetBatch(batch));
	}
}
