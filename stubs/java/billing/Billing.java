// Stand-in for the in-game payment service, which can't be had: nothing is charged, and an order counts as paid only after a test's own setPaid(true).
package billing;

import android.os.Bundle;

public class Billing {
	private static boolean paid = false;

	/** The last order handed to pay(), as its extras. */
	public static Bundle lastOrder;

	/** Test hook: whether the orders that follow are paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Takes an order and answers whether it was paid. */
	public static boolean pay(Bundle order) {
		lastOrder = order;
		return paid;
	}
}
