/*
 * Robolectric tests for FormLayout, which builds one widget per JSON info, in order, and reports
 * to a FormListener; the listener here records each call as a string in events. With INFOS the
 * children at indices 0 to 7 are the label, card field, password, bank option, agree box,
 * promotion, the Pay action and the Terms action with a url. filled() enters a 16-digit card and a
 * six-digit PIN and picks the first bank, so every input matches its regexp.
 */
package com.unionpay.mobile.android.upviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.unionpay.mobile.android.widgets.UPWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FormLayoutTest {
	/**
	 * The card and pin regexps require exactly 16 and 6 digits; the option's values A and B, not
	 * its labels, are what the form returns.
	 */
	private static final String INFOS = "[{\"type\":\"label\",\"label\":\"Card\"},"
			+ "{\"type\":\"string\",\"name\":\"card\",\"label\":\"Card number\",\"regexp\":\"\\\\d{16}\"},"
			+ "{\"type\":\"password\",\"name\":\"pin\",\"regexp\":\"\\\\d{6}\"},"
			+ "{\"type\":\"option\",\"name\":\"bank\",\"options\":[{\"label\":\"A Bank\",\"value\":\"A\"},"
			+ "{\"label\":\"B Bank\",\"value\":\"B\"}]},{\"type\":\"state\",\"label\":\"Agree\"},"
			+ "{\"type\":\"promotion\",\"name\":\"promo\"},{\"type\":\"action\",\"label\":\"Pay\"},"
			+ "{\"type\":\"action\",\"label\":\"Terms\",\"url\":\"http://localhost/terms\"}]";
	private static final String CARD = "6222020000000001";

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<String> events = new ArrayList<>();
	private final FormLayout.FormListener listener = new FormLayout.FormListener() {
		@Override
		public void onResult(FormLayout.FormResult result) {
			events.add("result " + result.code + " " + result.message);
		}

		@Override
		public void onValidated(boolean r) {
			events.add("validated " + r);
		}

		@Override
		public void onFieldUpdate(String name, String value) {
			events.add("field " + name + "=" + value);
		}

		@Override
		public void onRequestPage(String url) {
			events.add("page " + url);
		}
	};

	private FormLayout form(String infos) throws Exception {
		FormLayout form = new FormLayout(activity, new JSONArray(infos), listener);
		activity.setContentView(form);
		return form;
	}

	/* the view that a widget shows: its text field, list, box or button */
	private static View shown(FormLayout form, int index) {
		// Each widget's first child is the view its show call added.
		return ((ViewGroup) form.getChildAt(index)).getChildAt(0);
	}

	private FormLayout filled() throws Exception {
		FormLayout form = form(INFOS);
		((TextView) shown(form, 1)).setText(CARD);
		((TextView) shown(form, 2)).setText("123456");
		shown(form, 3).performClick();
		// Picking item 0 of the popup selects A Bank, whose value is A.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return form;
	}

	@Test
	public void buildsOneWidgetPerInfo() throws Exception {
		FormLayout form = form(INFOS);
		assertEquals(8, form.getChildCount());
		assertEquals("Card", ((TextView) shown(form, 0)).getText().toString());
		// findWidgetByName is given a type here and returns the password widget.
		assertTrue(form.findWidgetByName("password") instanceof UPWidget);

		// The longer constructor appends the extra info array as a further widget, which the test
		// expects to be disabled.
		FormLayout readOnly = new FormLayout(activity, new JSONArray(INFOS), -1L, listener, null,
				true, true, null, new JSONArray("[{\"type\":\"string\",\"name\":\"extra\"}]"));
		assertEquals(9, readOnly.getChildCount());
		assertFalse(shown(readOnly, 8).isEnabled());
	}

	@Test
	public void validatesAndSubmits() throws Exception {
		FormLayout form = filled();
		FormLayout.FormResult result = form.validate();
		assertEquals(0, result.code);
		// Names and values are joined as name=value pairs with & in widget order; the label,
		// state, promotion and action widgets add nothing.
		assertEquals("card=" + CARD + "&pin=123456&bank=A", result.message);
		events.clear();
		// Clicking Pay, which has no url, submits and reports the same result.
		shown(form, 6).performClick();
		assertEquals(List.of("result 0 card=" + CARD + "&pin=123456&bank=A"), events);
	}

	@Test
	public void anEmptyOrMismatchingFieldFailsWithItsName() throws Exception {
		FormLayout form = filled();
		((TextView) shown(form, 2)).setText("12");
		// The message names the failing field: pin with "12" fails \d{6}; once card is empty too,
		// the earlier field, card, is named.
		assertEquals("pin", form.validate().message);
		((TextView) shown(form, 1)).setText("");
		FormLayout.FormResult result = form.validate();
		assertTrue(result.code != 0);
		assertEquals("card", result.message);
		assertFalse(form.isValid());
		assertEquals(0, form.getResult().code);
	}

	@Test
	public void readsValuesAndTexts() throws Exception {
		FormLayout form = filled();
		// The map holds card and bank but not the password value.
		assertEquals(Map.of("card", CARD, "bank", "A"), form.getValues());
		assertEquals("A", form.getValue("bank"));
		assertEquals(CARD, form.getText("card"));
		// Looked up by type, the option widget reports its name, bank.
		assertEquals("bank", form.findWidgetByName("option").getName());
		assertTrue(form.isValid());
	}

	@Test
	public void refreshEmptiesTheInputs() throws Exception {
		FormLayout form = filled();
		// refresh clears every input, including the option back to no pick.
		form.refresh();
		assertEquals("", form.getValue("card"));
		assertEquals("", form.getValue("pin"));
		assertEquals("", form.getValue("bank"));
	}

	@Test
	public void eventsReachTheListener() throws Exception {
		FormLayout form = filled();
		// Filling the form has already produced a validated true event and the bank field update.
		assertTrue(events.contains("validated true"));
		assertTrue(events.contains("field bank=A"));
		events.clear();
		// The Terms action has a url, so it requests that page instead of submitting.
		shown(form, 7).performClick();
		assertEquals(List.of("page http://localhost/terms"), events);

		events.clear();
		((CheckBox) shown(form, 4)).setChecked(false);
		shown(form, 6).performClick();
		assertEquals(List.of(), events);
	}

	@Test
	public void promotionsAndWidgetState() throws Exception {
		FormLayout form = form("[{\"type\":\"state\"},{\"type\":\"promotion\"},{\"type\":\"action\"}]");
		JSONArray promotions = new JSONArray("[{\"label\":\"10% off\",\"tag\":\"a\"},{\"label\":\"Free\",\"tag\":\"b\"}]");
		// Without a tag every label shows, joined by newlines; tag b keeps only Free.
		form.setPromotionList(promotions);
		assertEquals("10% off\nFree", ((TextView) shown(form, 1)).getText().toString());
		form.setPromotionListWithTag(promotions, "b");
		assertEquals("Free", ((TextView) shown(form, 1)).getText().toString());

		form.setPromotionOnClickListener(v -> events.add("click"));
		form.setPromotionOnFocusListener(v -> events.add("focus"));
		// Click and focus go to the promotion widget itself, child 1, not to its text view.
		form.getChildAt(1).performClick();
		form.getChildAt(1).requestFocus();
		assertEquals(List.of("click", "focus"), events);

		events.clear();
		// State 0 unchecks the box, after which the action button produces no event.
		form.setWidgetState(0);
		assertFalse(((CheckBox) shown(form, 0)).isChecked());
		shown(form, 2).performClick();
		assertEquals(List.of(), events);
	}

	@Test
	public void hideKeyboardClosesThePasswordKeyboard() throws Exception {
		FormLayout form = form(INFOS);
		UPWidget pin = (UPWidget) form.findWidgetByName("password");
		// Focusing the PIN field sets the keyboard flag; hideKeyboard returns true only while that
		// flag was set.
		shown(form, 2).requestFocus();
		assertTrue(pin.isKeyboardShowing());
		assertTrue(form.hideKeyboard());
		assertFalse(pin.isKeyboardShowing());
		assertFalse(form.hideKeyboard());
	}
}
