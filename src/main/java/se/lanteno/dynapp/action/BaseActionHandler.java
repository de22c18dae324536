/*
 * Base for action handlers. The final handle method passes an action to checkedHandle only when
 * its name is non-empty and listed in supportedActions(), so subclasses see only names they
 * declared. The overloads build an Action from loose values and send it back through
 * Action.Builder.buildAndHandle.
 */
package se.lanteno.dynapp.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ActionHandler;
import se.lanteno.dynapp.ViewAffinity;
import se.lanteno.dynapp.content.Content;

public abstract class BaseActionHandler implements ActionHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean handle(Context context, Action action) {
		// A null action, an empty name or an unlisted name gives false without calling the
		// subclass.
		if (action != null && !TextUtils.isEmpty(action.getAction()) && supportedActions().contains(action.getAction())) {
			return checkedHandle(context, action);
		}
		return false;
	}

	protected abstract boolean checkedHandle(Context context, Action action);

	@Override
	public boolean canHandle(Context context, String action) {
		// This checks only membership; subclasses that need a device capability override it.
		return (supportedActions().contains(action));
	}

	public boolean handle(Context context, String action, Serializable param, Serializable content, String title, Bundle extra) {
		// A null affinity leaves the builder's default in place.
		return handle(context, action, null, param, content, title, extra);
	}
	public boolean handle(Context context, String action, ViewAffinity originAffinity, Serializable param, Serializable content, String title, Bundle extra) {
		Content contentAsContent = null;
		// Content is used for value resolution only when it is a Content; any other Serializable
		// is ignored.
		if (content instanceof Content) {
			contentAsContent = (Content) content;
		}
		// param is cast to String, so it must be a String or null.
		Action.Builder builder = new Action.Builder().
				setAction(context, action, contentAsContent).
				setParameter(context, (String) param, contentAsContent).
				setTitle(context, title, contentAsContent).
				setExtra(extra);
		if (originAffinity != null) {
			builder.setAffinity(originAffinity);
		}
		return builder.buildAndHandle(context);
	}
}
