/*
 * Runs a collection view: it gets a configuration, creates a content provider from it, loads items
 * through CollectionContentHelper and asks the presenter to reload. For each item, getView picks a
 * cell layout from the layout config and watches that cell for changes. bindView binds the item
 * with a ContentBinder cached under its item bindings key. A config string starting with config-
 * is loaded asynchronously and reloaded when its data group changes; any other string is parsed as
 * inline JSON. releaseResources unregisters the listeners.
 */
package se.lanteno.dynapp.cell.dynamic.collection;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.dynapp.Action;
import se.lanteno.dynapp.ContentBinder;
import se.lanteno.dynapp.DataProvider;
import se.lanteno.dynapp.LoadConfigTask;
import se.lanteno.dynapp.OnGroupChanged;
import se.lanteno.dynapp.UIBuilderFactory;
import se.lanteno.dynapp.binder.ValueResolver;
import se.lanteno.dynapp.cell.dynamic.CellLayoutChangedHandler;
import se.lanteno.dynapp.content.Content;
import se.lanteno.dynapp.content.ContentList;
import se.lanteno.dynapp.content.ContentProviderFactory;
import se.lanteno.dynapp.content.DynappContentProvider;
import se.lanteno.dynapp.util.ConfigUtil;
import se.lanteno.dynapp.util.JSONUtil;

public class CollectionController implements
    LoadConfigTask.LoadingCompleteListener,
    OnGroupChanged,
    CellLayoutChangedHandler.OnCellLayoutChangedListener {

  private static final String TAG = CollectionController.class.getSimpleName();

  private final Context context;
  private CollectionPresenter cellPresenter;
  private DynappContentProvider contentProvider;
  private CollectionContentHelper contentHelper;
  private JSONObject config;
  private JSONObject layoutConfig;
  /**
   * A random id under which this controller registers with DataProvider, so onGroupChanged can
   * tell a change to its own config from other changes.
   */
  private String group = UUID.randomUUID().toString();;
  private String configResource; // name of the config resource, not the config itself
  private String content;
  private Map itemBinders;
  private boolean listening;
  private String contentProviderType;
  private CellLayoutChangedHandler cellLayoutChangedHandler;

  public CollectionController(CollectionPresenter cellPresenter, Context context, String configResource, String content) {
    this.cellPresenter = cellPresenter;
    this.context = context;
    this.content = content;
    this.contentHelper = new CollectionContentHelper();
    this.itemBinders = new HashMap();
    resolveConfiguration(configResource);
  }

  /**
   * For a named config, config stays null until loading completes, so it holds an empty object
   * meanwhile. Inline JSON that fails to parse also ends as an empty object, and no content
   * provider is created for it.
   */
  private void resolveConfiguration(String configuration) {
    if (configuration != null) {
      if (configuration.startsWith("config-")) {
        // named config resource, loaded and watched for changes
        configResource = configuration;
        DataProvider.register(context, this, group);
        DataProvider.listenFor(context, group, configuration);
        listening = true;
        new LoadConfigTask(context, this).execute(configResource);
      } else {
        try {
          configUpdated(new JSONObject(configuration));
        } catch (JSONException e) {
          Log.e(TAG, "Configuration not a valid JSONObject", e);
        }
      }
    }
    if (config == null) {
      config = new JSONObject();
    }
  }

  /**
   * Order matters: the layout and content provider must be set before updateContent passes them to
   * the helper. Cached binders are dropped because their keys refer to the old config.
   */
  private void configUpdated(JSONObject config) {
    this.config = config;
    clearItemBinders();
    resolveLayout();
    updateContentProvider();
    updateContent();
  }

  private void clearItemBinders() {
    itemBinders.clear();
  }

  private void resolveLayout() {
    if (config != null) {
      layoutConfig = config.optJSONObject("layout");
    }
  }

  private void updateContentProvider() {
    // A new provider is created only when the provider type changes; the old one is released
    // through forget() before it is replaced.
    if (contentProviderType == null || !contentProviderType.equals(ConfigUtil.contentProviderType(config))) {
      releaseContentProvider();
      contentProviderType = ConfigUtil.contentProviderType(config);
      contentProvider = ContentProviderFactory.createProvider(context, contentProviderType);
      contentProvider.register(this);
    }
  }

  private void releaseContentProvider() {
    if (contentProvider != null) {
      this.contentProvider.forget();
      this.contentProvider = null;
    }
  }

  private void releaseCellLayoutChangedHandler() {
    if (cellLayoutChangedHandler != null) {
      cellLayoutChangedHandler.unregister();
      cellLayoutChangedHandler = null;
    }
  }

  private void monitorCellForChanges(String refrencedCellName) {
    // One handler is created and registered on first use, then shared by every cell name added
    // after it.
    if (cellLayoutChangedHandler == null) {
      cellLayoutChangedHandler = new CellLayoutChangedHandler(context, this);
      cellLayoutChangedHandler.register();
    }
    cellLayoutChangedHandler.addCell(refrencedCellName);
  }

  /**
   * The binder key is resolved for each item from the config's itembindingskey (default
   * "itembindings"), so different items can use different binding arrays. Binders are cached by
   * key until the config changes. An empty key or a missing array yields ContentBinder.DUMMY,
   * which is not cached, so that lookup repeats every time such an item is bound.
   */
  private ContentBinder getItemBinder(Content item) {
    JSONObject source = ValueResolver.convertSourceFormat(config.optString("itembindingskey", "itembindings"));
    String key = ValueResolver.getValue(context, source, item);
    ContentBinder binder;
    if (TextUtils.isEmpty(key)) {
      Log.w(TAG, "No item bindings key for item " + item);
      binder = ContentBinder.DUMMY;
    } else {
      binder = (ContentBinder) itemBinders.get(key);
      if (binder == null) {
        JSONArray array = JSONUtil.getJSONArray(config, key);
        if (array == null) {
          Log.w(TAG, "No item bindings for item " + item);
          binder = ContentBinder.DUMMY;
        } else {
          binder = new ContentBinder(array);
          itemBinders.put(key, binder);
        }
      }
    }
    return binder;
  }

  private void updateContent() {
    if (config != null) {
      // Content passed to the constructor takes priority. Otherwise the config's content entry is
      // read once and then kept, even across later config reloads.
      if (content == null) {
        content = config.optString("content", null);
      }
      contentHelper.updateContent(context, content, contentProvider, config);
    }
    // The presenter reloads whether or not content was loaded.
    cellPresenter.reload();
  }

  /**
   * Returns null when there is no layout config; otherwise the layout entry named by key is
   * resolved against the item.
   */
  private String resolveCellName(Content item, String key) {
    return layoutConfig != null ? ValueResolver.getValue(context, layoutConfig.optString(key), item) : null;
  }

  @Override
  public void onGroupChanged(String groupId) {
    if (!TextUtils.isEmpty(groupId) && groupId.equals(group)) {
      new LoadConfigTask(context, this).execute(configResource);
    } else {
      updateContent();
    }
  }

  @Override
  public void loadingComplete(JSONObject loadedConfig) {
    configUpdated(loadedConfig);
  }

  @Override
  public void onCellLayoutChanged() {
    cellPresenter.reload();
  }

  public JSONObject getConfiguration() {
    return config;
  }

  public JSONObject getLayoutConfiguration() {
    return layoutConfig;
  }

  public ContentList getContentList() {
    return contentHelper.getContentList();
  }

  /**
   * Every view created registers its cell name for monitoring, so a later change to that cell
   * layout triggers a presenter reload through onCellLayoutChanged.
   */
  public View getView(final Content item, String key, ViewGroup parent, int position) {
    String viewName = resolveCellName(item, key);
    monitorCellForChanges(viewName);
    return UIBuilderFactory.getInstance(context).createView(context, parent, viewName, position, null, null, null);
  }

  public void bindView(View view, Content item) {
    ContentBinder binder = getItemBinder(item);
    binder.bind(context, view, item);
  }

  /**
   * Unregisters from DataProvider only when the controller registered for a named config.
   */
  public void releaseResources() {
    if (listening) {
      DataProvider.remove(context, group);
    }
    releaseContentProvider();
    releaseCellLayoutChangedHandler();
  }

  /**
   * Returns null when the config has no itemaction object. The action is built against the item at
   * position, which must lie within the current content list.
   */
  public Action getItemAction(int position) {
    Action action = null;
    try {
      JSONObject actionObject = config.getJSONObject("itemaction");
      action = new Action.Builder().fromJson(context, actionObject, getContentList().get(position)).build(context);
    } catch (JSONException e) {
      Log.e(TAG, "Could not resolve itemaction for config: " + config, e);
    }
    return action;
  }

}
