/*
 * Builds a vertical form from a JSON array of widget descriptors and acts as the listener for
 * every widget it creates. Widgets are kept in `widgets` in the same order as the child views.
 * They are looked up either by name (`findWidgetIn`) or by type (`findWidgetByName`). Widget
 * events are translated into `FormListener` calls: a submit validates the form and delivers the
 * result, input changes report whether the form is still incomplete, and field changes hide the
 * keyboard first. `validate`, `getResult` and `getValues` all walk the list through `buildResult`,
 * which joins input values into a "name=value&name=value" string. A state widget can switch
 * submission off through the shared `enabled` flag.
 */
package com.unionpay.mobile.android.upviews;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.GlobalValues;
import com.unionpay.mobile.android.upwidget.PopupWidget;
import com.unionpay.mobile.android.utils.LogUtil;
import com.unionpay.mobile.android.widgets.UPWidget;
import com.unionpay.mobile.android.widgets.LabelWidget;
import com.unionpay.mobile.android.widgets.ActionWidget;
import com.unionpay.mobile.android.widgets.PromotionWidget;
import com.unionpay.mobile.android.widgets.StateWidget;
import com.unionpay.mobile.android.widgets.OptionWidget;
import com.unionpay.mobile.android.widgets.TextWidget;
import com.unionpay.mobile.android.widgets.PageInfo;
import com.unionpay.mobile.android.widgets.EditWidget;
import com.unionpay.mobile.android.widgets.BaseWidget;
import com.unionpay.mobile.android.widgets.InputWidget;
import com.unionpay.mobile.android.widgets.TextInputWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each widget built in addWidgets is handed this layout as its listener, so widget events arrive
 * at the methods below.
 */
public final class FormLayout extends LinearLayout implements PopupWidget.Listener, ActionWidget.Listener,
		StateWidget.Listener, InputWidget.Listener {
	/*
	 * 定义Form的监听事件的接口类
	 */
	public static interface FormListener {
		/**
		 * Called from onSubmit with the result of validate().
		 */
		void onResult(FormResult result);

		/**
		 * Receives true when the changed field is empty or another input widget is invalid, and
		 * false otherwise.
		 */
		void onValidated(boolean r);

		/*
		 * 当有变化时调用
		 */
		void onFieldUpdate(String name, String value);

		/**
		 * Fed by onOpenUrl.
		 */
		void onRequestPage(String url);
	}

	/*
	 * 定义提交的结果类
	 */
	public final class FormResult {
		/**
		 * 0 means success. buildResult sets 1 when an input fails validation.
		 */
		public int code;
		public String message;

		/**
		 * Every result starts as a success, with code 0.
		 */
		FormResult(String msg) {
			code = 0;
			message = msg;
		}

		/*
		 * 更新结果
		 * 
		 * @param newCode 新的错误码
		 * 
		 * @param newMsg 新的错误信息
		 */
		public void update(int newCode, String newMsg) {
			message = newMsg;
			code = newCode;
		}

		/*
		 * 判断是否成功
		 * 
		 * @return 提交是否成功
		 */
		public boolean isSuccess() {
			return code == 0;
		}
	}

	/* Activity的上下文 */
	private Context context;
	/* 页面信息 */
	PageInfo pageInfo;
	/* 控件列表 */
	private ArrayList<BaseWidget> widgets;
	/* 表单的id */
	private long formId;
	/* 表单的监听器 */
	private FormListener listener;
	/* 只读控制 */
	private boolean readOnly;
	/* 启用控制 */
	private boolean enabled = true;
	/* 额外数据 */
	private JSONObject pageExtras;

	/*
	 * 构建类
	 * 
	 * @param context     Activity的上下文
	 * @param widgetInfos 控件信息列表
	 */
	public FormLayout(Context context, JSONArray widgetInfos,
			FormListener listener) {
		// Uses no form id (-1), no original value and a back option.
		this(context, widgetInfos, -1L, listener, null, true);
	}

	public FormLayout(Context context, JSONArray widgetInfos, long id,
			FormListener listener, String info, boolean hasBack) {
		// Not read-only, with no extra widget and no extra descriptors.
		this(context, widgetInfos, id, listener, info, hasBack, false, null,
				null);
	}

	public FormLayout(Context context, JSONArray widgetInfos, long id,
			FormListener listener, String oriValue, boolean hasBack,
			boolean readOnly, BaseWidget dateS, JSONArray extraWidgetInfos) {
		super(context);
		this.context = context;
		formId = id;
		this.listener = listener;
		this.readOnly = readOnly;

		// Full width and content height, with the shared default margin above and below.
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.topMargin = GlobalValues.defaultMargin;
		params.bottomMargin = GlobalValues.defaultMargin;
		setLayoutParams(params);
		setPadding(0, 0, 0, 0);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		// Runs last because addWidget reads readOnly, which must already be set.
		createWidgets(widgetInfos, oriValue, hasBack, dateS, extraWidgetInfos);
	}

	/* 根据控件信息创建控件 */
	public void createWidgets(JSONArray widgetInfos, String oriValue,
	        boolean hasBack, BaseWidget dateS, JSONArray extraWidgetInfos) {
		// Order of widgets and views: the main descriptors, then dateS if given, then the extra
		// descriptors.
		widgets = new ArrayList<BaseWidget>();
		addWidgets(widgetInfos);
		if (dateS != null) {
			addWidget(dateS);
		}
		addWidgets(extraWidgetInfos);
	}

	private void addWidgets(JSONArray infos) {
		// A null array adds nothing. An entry that is not an object, or has no "type", gets type
		// "" and is only logged as unknown.
		for (int i = 0; infos != null && i < infos.length(); i++) {
			JSONObject info = infos.optJSONObject(i);
			String type = info == null ? "" : info.optString("type");
			if ("string".equals(type)) {
				addWidget(new TextInputWidget(context, info, this));
			} else if ("password".equals(type)) {
				addWidget(new UPWidget(context, info, this));
			} else if ("option".equals(type)) {
				addWidget(new OptionWidget(context, info, this));
			} else if ("label".equals(type)) {
				addWidget(new LabelWidget(context, info));
			} else if ("action".equals(type)) {
				addWidget(new ActionWidget(context, info, this));
			} else if ("state".equals(type)) {
				addWidget(new StateWidget(context, info, this));
			} else if ("promotion".equals(type)) {
				addWidget(new PromotionWidget(context, info));
			} else {
				LogUtil.log("uppay", "unknown widget type:" + type);
			}
		}
	}

	private void addWidget(BaseWidget widget) {
		// In read-only mode, each widget is disabled before it is added.
		if (readOnly) {
			widget.setEnabled(false);
		}
		// The list and the child views stay in the same order.
		widgets.add(widget);
		addView(widget);
	}

	/* 验证控件 */
	public FormResult validate() {
		// Stops at the first invalid input widget, as handled in buildResult.
		return buildResult(true);
	}

	/*
	 * 设置页面信息
	 * 
	 * @param info 页面信息
	 */
	public void setPageInfo(PageInfo info, JSONObject obj) {
		pageInfo = info;
		pageExtras = obj;
	}

	/*
	 * 设置promotion控件的监听器
	 * 
	 * @param listener 监听器
	 */
	public void setPromotionOnTouchListener(View.OnClickListener listener) {
		// Looks the widget up by type, not by name. If no PromotionWidget is found, the listener
		// is dropped without notice; the next three setters follow the same pattern.
		BaseWidget widget = findWidgetByName("promotion");
		if (widget != null && widget instanceof PromotionWidget) {
			((PromotionWidget) widget).setTouchListener(listener);
		}
	}

	/*
	 * 设置promotion控件的监听器
	 * 
	 * @param listener 监听器
	 */
	public void setPromotionOnFocusListener(View.OnClickListener listener) {
		BaseWidget widget = findWidgetByName("promotion");
		if (widget != null && widget instanceof PromotionWidget) {
			((PromotionWidget) widget).setFocusListener(listener);
		}
	}

	/*
	 * 设置promotion控件的监听器
	 * 
	 * @param listener 监听器
	 */
	public void setPromotionOnClickListener(View.OnClickListener listener) {
		BaseWidget widget = findWidgetByName("promotion");
		if (widget != null && widget instanceof PromotionWidget) {
			((PromotionWidget) widget).setClickListener(listener);
		}
	}

	/*
	 * 设置词条罗列传入的参数
	 * 
	 * @param promotion_list_array
	 */
	public void setPromotionList(JSONArray promotion_list_array) {
		BaseWidget widget = findWidgetByName("promotion");
		if (widget != null && widget instanceof PromotionWidget) {
			((PromotionWidget) widget).setPromotions(promotion_list_array);
		}
	}

	public void setPromotionListWithTag(JSONArray promotion_list_array,
			String tag) {
		BaseWidget widget = findWidgetByName("promotion");
		if (widget != null && widget instanceof PromotionWidget) {
			((PromotionWidget) widget).setPromotions(promotion_list_array, tag);
		}
	}

	/*
	 * 设置widget的状态
	 * 
	 * @param state
	 */
	public void setWidgetState(int state) {
		// Returns with no change when the name lookup finds nothing.
		BaseWidget widget = findWidgetIn(widgets, "");
		if (widget == null)
			return;
		((StateWidget) widget).setState(state);
	}

	/* ------------------------------------------------- */

	/*
	 * 获取结果
	 * 
	 * @return 结果
	 */
	public FormResult getResult() {
		// No validation, so the code stays 0 and the message holds every input value.
		return buildResult(false);
	}

	/*
	 * 重设
	 */
	public void refresh() {
		// Resets only password, text and option widgets. Other widget types keep their state.
		if (widgets == null || widgets.size() <= 0) {
			return;
		}

		for (BaseWidget widget : widgets) {
			if (widget instanceof UPWidget
					|| widget instanceof TextInputWidget
					|| widget instanceof OptionWidget) {
				((InputWidget) widget).reset();
			}
		}
	}

	/*
	 * 获取指定名字的文本内容
	 * 
	 * @return 文本内容
	 */
	public String getText(String name) {
		// Returns "" when no widget has this name. A matching widget must implement
		// TextWidget.TextSource.
		String text = "";
		BaseWidget widget = findWidgetIn(widgets, name);
		if (widget != null) {
			text = ((TextWidget.TextSource) widget).getText();
		}
		return text;
	}

	/*
	 * 获取指定名字的值
	 * 
	 * @return 文本内容
	 */
	public String getValue(String name) {
		// Returns "" when no widget has this name.
		String value = "";
		BaseWidget widget = findWidgetIn(widgets, name);
		if (widget != null) {
			value = widget.getValue();
		}
		LogUtil.log("uppay", " name:" + name);
		return value;
	}

	/* 判断是否可用 */
	public boolean isValid() {
		// A form with no widget list counts as valid. Only InputWidget instances are checked, and
		// the first invalid one returns false.
		if (widgets == null) {
			return true;
		}
		for (BaseWidget widget : widgets) {
			if (widget instanceof InputWidget &&
					!((InputWidget) widget).isValid()) {
				return false;
			}
		}
		return true;
	}

	/* 隐藏键盘 */
	public boolean hideKeyboard() {
		// Returns true only when a UPWidget had its own keyboard showing, and only the first such
		// widget is hidden. The system soft keyboard is hidden in every case.
		boolean status = false;
		if (widgets != null) {
			for (BaseWidget widget : widgets) {
				if (widget instanceof UPWidget) {
					if (((UPWidget) widget).isKeyboardShowing()) {
						status = true;
						((UPWidget) widget).hideKeyboard();
						break;
					}
				}
			}
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		return status;
	}

	/*
	 * 通过名字返回一个widget
	 */
	public BaseWidget findWidgetByName(String name) {
		// Matches on getType ignoring case, unlike findWidgetIn, which matches getName. Returns
		// null for an empty name or an empty list.
		if (widgets != null && widgets.size() > 0
				&& !TextUtils.isEmpty(name)) {
			for (BaseWidget widget : widgets) {
				if (widget.getType().equalsIgnoreCase(name)) {
					return widget;
				}
			}
		}
		return null;
	}

	/* ------------------------------------------------- */

	@Override
	public void onSubmit(BaseWidget widget) {
		// Skipped while a state widget has last reported false through onStateChanged.
		if (enabled && listener != null) {
			listener.onResult(validate());
		}
	}

	@Override
	public void onStateChanged(String name, boolean status) {
		// Any state widget can set this, whatever its name. The last report wins.
		enabled = status;
	}

	/*
	 * 输入变化时检查其他输入控件的状态并通知监听器
	 * 
	 * @param widget 控件
	 */
	@Override
	public void onInputChanged(EditWidget widget, String text) {
		if (listener != null) {
			boolean result;
			// The changed widget is left out of the scan, so only the other inputs decide the
			// result. For example, with "12" typed and one other input invalid the result is true.
			// When all other inputs are valid it is false, and empty text is always true.
			if (text != null && text.length() > 0) {
				result = false;
				if (widgets != null) {
					for (BaseWidget w : widgets) {
						if (w instanceof InputWidget
								&& !((InputWidget) w).isSameWidget(widget) &&
										!((InputWidget) w).isValid()) {
							result = true;
							break;
						}
					}
				}
			} else {
				result = true;
			}
			listener.onValidated(result);
		}
	}

	/*
	 * 请求打开页面
	 * 
	 * @param url 地址
	 */
	@Override
	public void onOpenUrl(String url) {
		if (listener != null) {
			listener.onRequestPage(url);
		}
	}

	@Override
	public void onFieldChanged(String name, String value) {
		if (listener != null) {
			// The keyboard is hidden before the listener hears about the new value.
			hideKeyboard();
			listener.onFieldUpdate(name, value);
		}
	}

	/*
	 * 按名字查找控件
	 * 
	 * @return 控件
	 */
	private static BaseWidget findWidgetIn(
			List<BaseWidget> widgets, String name) {
		// Returns the first widget whose name matches, ignoring case. The list must not be null.
		for (BaseWidget widget : widgets) {
			if (widget.getName().equalsIgnoreCase(name)) {
				return widget;
			}
		}

		return null;
	}

	/*
	 * 生成结果
	 * 
	 * @param verify 是否需要校验
	 * 
	 * @return 结果
	 */
	private FormResult buildResult(boolean verify) {
		// Non-input widgets are skipped. For example, inputs card with value 6222 and pin with
		// value 1 give "card=6222&pin=1". Values are appended exactly as getValue returns them.
		FormResult result = new FormResult("");
		StringBuilder values = new StringBuilder();
		for (BaseWidget widget : widgets) {
			if (!(widget instanceof InputWidget)) {
				continue;
			}
			if (verify && !((InputWidget) widget).isValid()) {
				// On the first invalid input, the result gets code 1 and that widget's name, and
				// the values gathered so far are discarded.
				result.update(1, widget.getName());
				return result;
			}
			values.append(values.length() > 0 ? "&" : "").append(widget.getName())
					.append('=').append(widget.getValue());
		}
		result.message = values.toString();
		return result;
	}

	/*
	 * 获取value的集合
	 */
	public HashMap<String, String> getValues() {
		// Built without validation.
		FormResult result = buildResult(false);
		if (!result.isSuccess()) {
			return null;
		}

		HashMap<String, String> map = new HashMap<String, String>();
		if (widgets != null) {
			for (int i = 0; i < widgets.size(); i++) {
				BaseWidget widget = widgets.get(i);

				// Labels and password widgets are left out. Every other widget is cast to
				// TextSource, and widgets with empty text are skipped. A later widget with the
				// same name overwrites an earlier one in the map.
				if (widget instanceof LabelWidget || widget instanceof UPWidget) {
					continue;
				}

				String value = ((TextWidget.TextSource) widget).getText();

				if (TextUtils.isEmpty(value)) {
					continue;
				}

				map.put(widget.getName(), value);
			}
		}

		return map;
	}
}
