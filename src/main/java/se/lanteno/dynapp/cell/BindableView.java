package se.lanteno.dynapp.cell;

import java.util.List;

import se.lanteno.dynapp.Binding;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.content.Content;

/**
 * When associated with a content object, a bindable view can be bound to the
 * content object using the current content binding language to show the content
 * nicely.
 * 
 */
public interface BindableView {
	/**
	 * Fills this view from the content using the given binder and bindings.
	 */
	public void bind(ContentBinder binder, List<Binding> bindings, Content content);

}
