/*
 * Syncs locally cached data items against a remote manifest on the IntentService worker thread;
 * depending on the intent's extras it instead fetches one item or reports whether the local copy
 * is in sync. A full sync loads the local manifest, requests the remote one conditionally, sorts
 * changed items into sync categories, downloads each category on a pool of four workers into a
 * TransactionCache, and then drops items the remote no longer lists. The progress counters, the
 * notification builder and the downloaded and failed lists are instance state shared by
 * updateChanged, downloadTransaction and the listener callbacks. After a successful sync,
 * statistics are pruned and posted and the document store sync is started; every outcome goes back
 * through ChangeReceiver.
 */
package se.lanteno.dynapp.sync;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.cp;
import android.support.v4.content.r;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import se.lanteno.dynapp.R;
import se.lanteno.dynapp.AppConfig;
import se.lanteno.dynapp.IO;
import se.lanteno.dynapp.local.LocalCache;
import se.lanteno.dynapp.local.TransactionCache;
import se.lanteno.dynapp.signature.SignatureStore;
import se.lanteno.dynapp.statistics.StatsCollection;
import se.lanteno.dynapp.statistics.StatsRegister;
import se.lanteno.dynapp.store.DocumentStoreSyncService;
import se.lanteno.dynapp.util.TextUtil;

/**
 * The listener callbacks at the end of the class fill the downloaded and failed lists, and this
 * service is handed to each SyncRunnable.
 */
public final class SyncService extends IntentService implements OnDataItemDownloadListener {

    private static final String LOG = SyncService.class.getSimpleName();

    /**
     * One HTTP client serves every request this instance makes, whether for the manifest, an item
     * or statistics.
     */
    private final DefaultHttpClient client = new DefaultHttpClient();
    private AppConfig config;
    /**
     * progress and total are byte counts summed from DataItem sizes, and updateChanged resets them
     * on each full sync.
     */
    private long progress = 0;
    private long total = 0;
    /**
     * Kept between updates so the builder is configured only once; hideNotification sets it to
     * null so the next sync builds a fresh one.
     */
    private cp progressNotificationBuilder;
    /**
     * Matching names are never compared or downloaded; find() with the $ anchor skips "ring.caf"
     * but not "ring.caf.bak".
     */
    private final Pattern[] blacklist = new Pattern[] { Pattern.compile("\\.caf$") };
    /**
     * downloaded is cleared at the start of each downloadTransaction, but failed only once per
     * updateChanged, so failures from all three categories add up for the retry.
     */
    private List downloaded;
    private List failed;

    public SyncService() {
        super(SyncService.class.getSimpleName());
        downloaded = new ArrayList();
        failed = new ArrayList();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Taken before the configuration is read, so the duration passed to SyncComplete covers
        // the whole run.
        long start = System.currentTimeMillis();
        try {
            // Every URL and auth header comes from this config, so a read failure reports -1 and
            // stops before any network work.
            config = AppConfig.readAppConfig(this);
        } catch (IOException e) {
            Log.e(LOG, "Failed to read configuration: " + e);
            ChangeReceiver.notifyReceiver(-1, intent);
            return;
        }

        // A non-empty "item" wins over "report", and a full sync runs only when both are empty; a
        // "report" value other than "sync" does nothing and notifies no one.
        if (!TextUtils.isEmpty(intent.getStringExtra("item"))) {
            fetchItem(intent);
        } else if (!TextUtils.isEmpty(intent.getStringExtra("report"))) {
            if ("sync".equals(intent.getStringExtra("report"))) {
                reportSyncStatus(intent);
            }
        } else {
            try {
                Log.i(LOG, "Starting remote update.");
                long startUpdateChanged = System.currentTimeMillis();
                updateChanged();
                long networkTime = System.currentTimeMillis() - startUpdateChanged;
                Log.d(LOG, "Remote update took (ms): " + networkTime);
            } catch (IOException e) {
                Log.i(LOG, "Failed to update manifest remotely: " + e);
                ChangeReceiver.notifyReceiver(-1, intent);
                return;
            } catch (IllegalArgumentException e) {
                Log.i(LOG, "Failed to update manifest remotely: " + e);
                ChangeReceiver.notifyReceiver(-1, intent);
                return;
            } catch (ManifestNotModifiedException e) {
                Log.i(LOG, "Manifest not modified, already up to date.");
                ChangeReceiver.notifyReceiver(0, intent);
                return;
            }
            // Success is reported before statistics are posted, so a statistics failure, caught
            // below, cannot change the result the receiver sees.
            ChangeReceiver.notifyReceiver(1, intent);
            try {
                pruneAndPostStatistics();
            } catch (Exception e) {
                Log.e(LOG, "Failed to post statistics", e);
            }
            
            // Reached only after a successful full sync; the not-modified and failure branches
            // return earlier and skip both this and SyncComplete.
            startService(new Intent(this, DocumentStoreSyncService.class));
            long duration = System.currentTimeMillis() - start;
            SyncComplete.notifySyncComplete(this, duration);
        }
    }

    /**
     * Download a given manifest item remotely, note that if it fails
     * to download for whatever reason we will not remove any old
     * copy of it.
     *
     * Use for downloading single items, for bulk download use
     * updateChanged.
     *
     * @param intent must contain item name
     */
    private void fetchItem(final Intent intent) {
        String itemName = intent.getStringExtra("item");
        try {
            // The locally stored etag seeds the DataItem, and downloadChanged replaces it if the
            // server sends an Etag header.
            Manifest local = Manifest.loadLocal(SyncService.this);
            String localEtag = local.getEtag(itemName);
            downloadItem(local, new DataItem(itemName, localEtag));
            ChangeReceiver.notifyReceiver(1, intent);
            Log.d(LOG, "Updated single item: " + itemName);
        } catch (IOException e) {
            ChangeReceiver.notifyReceiver(-1, intent);
            Log.e(LOG, "Failed to update single item: " + itemName, e);
        } catch (IllegalArgumentException e) {
            ChangeReceiver.notifyReceiver(-1, intent);
            Log.e(LOG, "Failed to update single item: " + itemName, e);
        }
    }
    
    private void reportSyncStatus(final Intent intent) {
        Manifest local;
        try {
            local = Manifest.loadLocal(this);
        } catch (IOException e1) {
            Log.e(LOG, "Could not load local manifest");
            ChangeReceiver.notifyReceiver(-1, intent);
            return;
        }
        
        Manifest remote = null;
        try {
            // The stored manifest etag makes the request conditional; an unchanged manifest comes
            // back as ManifestNotModifiedException and is reported as 0.
            remote = downloadManifest(local.getManifestEtag());
        } catch (IOException e1) {
            Log.e(LOG, "Could not load remote manifest");
            ChangeReceiver.notifyReceiver(-1, intent);
            return;
        } catch (IllegalArgumentException e1) {
            Log.e(LOG, "Could not load remote manifest (IllegalArgument)");
            ChangeReceiver.notifyReceiver(-1, intent);
            return;
        } catch (ManifestNotModifiedException e1) {
            Log.i(LOG, "Manifest not modified, already up to date.");
            ChangeReceiver.notifyReceiver(0, intent);
            return;
        }
        
        // The first non-blacklisted remote item whose etag differs from the local one ends the
        // scan with -1, and 1 is sent only when every remote item matches. Items that exist only
        // locally do not affect the result.
        for (DataItem item : (Collection<DataItem>) remote.getItems()) {
            String eTag =  local.getEtag(item.getName());
            if (!item.getEtag().equals(eTag) && !blacklisted(item.getName())) {
                SyncCategory category = item.getCategory();
                // Any pending change, whatever its category, is reported as out of sync
                switch(category) {
                case VOLATILE:
                case BULK:
                case TRANSACTION:
                default:
                    ChangeReceiver.notifyReceiver(-1, intent);
                    break;
                }
                return;
            }
        }
        ChangeReceiver.notifyReceiver(1, intent);
    }
    
    private void pruneAndPostStatistics() throws IOException {
        // Expired entries are pruned before collection so they are never uploaded.
        StatsRegister r = StatsRegister.getInstance(this);
        r.pruneExpired();
        
        StatsCollection stats = r.getAllCollected();
        
        JSONObject statistics = stats.getReport(this);
        // A null report means there is nothing to send, so no request is made.
        if (statistics == null) {
            return;
        }

        final String statisticsUrl = config.getStatisticsUrl();
        final HttpPost statsPost = new HttpPost(statisticsUrl);
        addFrameworkVersionHeader(statsPost);
        statsPost.setHeader("Content-Type", "application/json");
        statsPost.addHeader(config.getBasicAuth());
        statsPost.addHeader(config.getInstallationId());
        statsPost.setEntity(new StringEntity(statistics.toString(), "UTF-8"));

        final HttpResponse response = config.getProcessor().processRequest(client, statsPost);
        final int code = response.getStatusLine().getStatusCode();
        // Any 2xx status counts as delivered. Only then is exactly the collection that was sent
        // removed; on any other status it is kept for the next run.
        if (code >= 200 && code < 300) {
            Log.d(LOG, "statistics uploaded");
            r.removeStatistics(stats);
        } else {
            Log.i(LOG, "Could not upload statistics response: " + code);
        }
    }

    private void updateChanged() throws IOException, ManifestNotModifiedException {
        // Collects data items that fail to download so they can be retried;
        // while any remain, the manifest etag is not updated.
        failed.clear();

        Manifest local = Manifest.loadLocal(SyncService.this);
        // A 304 throws here, before any list or notification exists, so an up-to-date run leaves
        // all state untouched.
        Manifest remote = downloadManifest(local.getManifestEtag());

        List insignificant = new ArrayList<DataItem>();
        List transactional = new ArrayList<DataItem>();
        List low = new ArrayList<DataItem>();
        for (DataItem item : (Collection<DataItem>) remote.getItems()) {
            String eTag =  local.getEtag(item.getName());

            // The test matches reportSyncStatus. The switch has no default, so an item in any
            // other category is put in no list and is not downloaded.
            if (!item.getEtag().equals(eTag) && !blacklisted(item.getName())) {
                SyncCategory category = item.getCategory();
                switch (category) {
                case VOLATILE:
                    insignificant.add(item);
                    break;
                case BULK:
                    low.add(item);
                    break;
                case TRANSACTION:
                    transactional.add(item);
                }
            }
        }
        Log.d(LOG,
              "These "
                      + (insignificant.size() + transactional.size() + low.size())
                      + " items will be updated: {\"volatile\":"
                      + insignificant
                      + ", \"transaction\":"
                      + transactional
                      + ", \"bulk\": "
                      + low + "}");
        
        progress = 0;
        // Sums bytes across all three lists; for example, sizes 100, 300 and 600 give 1000. When
        // the total is 0 no notification is shown, so updateProgressNotification never computes a
        // percentage against a zero total.
        total = totalSize(insignificant) + totalSize(transactional) + totalSize(low);
        boolean notify = total != 0;

        if (notify) {
            showNotification();
        }
        try {
            // Downloads run in the order volatile, transaction, bulk. Each call persists the
            // manifest and broadcasts before the next one starts, so if a later category throws,
            // the earlier ones stay saved.
            if (insignificant.size() > 0) {
                Log.d(LOG,
                      "Downloading " + insignificant.size() + " volatile ("
                              + totalReadableSize(insignificant) + ")");
                downloadTransaction(local, insignificant);
            }
            if (transactional.size() > 0) {
                Log.d(LOG,
                      "Downloading " + transactional.size() + " transaction ("
                              + totalReadableSize(transactional) + ")");
                downloadTransaction(local, transactional);
            }
            if (low.size() > 0) {
                Log.d(LOG,
                      "Downloading " + low.size() + " low priority ("
                              + totalReadableSize(low) + ")");
                downloadTransaction(local, low);
            }

            // Copying the local names and removing every remote name leaves those known only
            // locally; local {a,b,c} and remote {b,c,d} give [a]. They leave the manifest before
            // it is persisted in either branch.
            List toBeRemoved = new ArrayList(local.getName());
            for (String itemName : (Set<String>) remote.getName()) {
                toBeRemoved.remove(itemName);
            }
            local.remove(toBeRemoved);

            // The manifest etag advances only when nothing failed. With failures the old etag
            // stays, so the next conditional request still returns the manifest and the items are
            // compared again. Each retry persists and broadcasts through downloadItem; an
            // IOException on retry is only logged.
            if (failed.size() > 0) {
                // Some items failed, persisting local state to save what we got
                local.persist(SyncService.this);
                for (DataItem item : (List<DataItem>) failed) {
                    try { 
                        downloadItem(local, item);
                    } catch (IOException e) {
                        Log.w(LOG, "Retry of data item: " + item.getName() + " failed.");
                    }
                }
            } else {
                local.setManifestEtag(remote.getManifestEtag());
                local.persist(SyncService.this, true);
            }

            // Cached files for dropped names are removed after the manifest is persisted; a
            // failure for one name is logged and does not stop the others.
            removeObsolete(toBeRemoved);

            if (toBeRemoved.size() > 0) {
                // Removed names go in the second array with an empty first array, the reverse of
                // downloadTransaction, which sends changed names first.
                GroupChangeBroadcast.broadcast(this, new String[0],
                                               (String[]) toBeRemoved.toArray(new String[toBeRemoved.size()]));
            }
        } finally {
            // Runs even when a download throws, so the progress notification is always cancelled.
            if (notify) {
                hideNotification();
            }
        }
    }

    private void hideNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // This id is the one used by showNotification and updateProgress, so cancelling it removes
        // the single progress notification.
        manager.cancel(63746);
        progressNotificationBuilder = null;
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = updateProgressNotification();
        // Calling the notification with the same id updates the notification instead of creating a new one.
        try {
            manager.notify(63746, notification);
        } catch (IllegalArgumentException e) {
            // A failed post is only logged, and the sync goes on without a visible notification.
            Log.e(LOG, "Failed to show notification", e);
        }
    }

    private Notification updateProgressNotification() {
        // Setup happens only while the field is null; later calls change just the text and the
        // percentage.
        if (progressNotificationBuilder == null) {
            progressNotificationBuilder = new cp(this);
            String label = getString(getApplicationInfo().labelRes);
            progressNotificationBuilder.a(label);
            progressNotificationBuilder.a(android.R.drawable.stat_sys_download);
            progressNotificationBuilder.a(true);
            progressNotificationBuilder.c(getString(R.string.loading_content));
            // Without a launch intent for the package the notification gets no pending intent.
            Intent launchReason = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchReason != null) {
                PendingIntent pending = PendingIntent.getActivity(this, 0,
                                                                  launchReason,
                                                                  PendingIntent.FLAG_UPDATE_CURRENT);
                progressNotificationBuilder.a(pending);
            }
        }
        progressNotificationBuilder.b(getString(R.string.loading_content_format,
                                                TextUtil.readableSize(progress),
                                                TextUtil.readableSize(total)));
        // For example, 250 bytes of 1000 gives 250 * 0.1 = 25; the cast truncates any fraction.
        progressNotificationBuilder.a(100, (int) (progress * (100.0 / total)), false);
        return progressNotificationBuilder.a();
    }

    private void updateProgress(final DataItem item) {
        // The size is added whether the item succeeded or failed, so progress reaches total once
        // every item has reported.
        progress += item.getSize();
        r localBroadcaster = r.a(getApplicationContext());
        // The local broadcast carries cumulative bytes and the total even when total is 0, while
        // the notification update below is skipped in that case.
        Intent intent = new Intent("se.lanteno.dynapp.sync.SyncService.PROGRESS");
        intent.putExtra("downloaded", progress);
        intent.putExtra("total", total);
        localBroadcaster.a(intent);
        if (total != 0) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(63746, updateProgressNotification());
        }
    }

    private void downloadTransaction(Manifest local, List dataItemsToDownload)
            throws IOException
    {
        // Each category gets its own pool of four threads, which is shut down below.
        ExecutorService sync = Executors.newFixedThreadPool(4);
        final TransactionCache cache = new TransactionCache(this);
        final SignatureStore signatures = SignatureStore.getInstance(this);
        // Signature writes between here and endTransaction fall in one SignatureStore transaction;
        // the finally block ends it even if an exception escapes.
        signatures.beginTransaction();
        // Cleared so that only this category's items are merged into the manifest below.
        downloaded.clear();
        try {
            for (DataItem item : (List<DataItem>) dataItemsToDownload) {
                sync.execute(new SyncRunnable(this, this, item, cache, config));
            }
            // shutdown accepts no new tasks but lets queued ones finish, and awaitTermination
            // waits up to 30 minutes. On timeout or interrupt, result stays false, shutdownNow
            // interrupts the workers, and they get one more minute.
            sync.shutdown();
            boolean result = false;
            try {
                result = sync.awaitTermination(30, TimeUnit.MINUTES);
            } catch (InterruptedException i) {
                Log.d(LOG, "SyncExecutorService was interrupted");                
            }
            if (!result) {
                sync.shutdownNow();
                try {
                    sync.awaitTermination(1, TimeUnit.MINUTES);
                } catch (InterruptedException i) {
                    Log.d(LOG, "SyncExecutorService was interrupted");                
                }
            }
            signatures.setTransactionSuccessful();
            cache.commit();
        } finally {
            signatures.endTransaction();
        }
        List changed = new ArrayList();
        // Reads under the service's monitor, the same one the synchronized callbacks hold, so no
        // add interleaves with this iteration.
        synchronized (this) {
            for (DataItem item : (List<DataItem>) downloaded) {
                local.update(item);
                changed.add(item.getName());
            }
        }
        // Persisted once per category; the broadcast then names exactly the items merged above.
        local.persist(SyncService.this);

        GroupChangeBroadcast.broadcast(this,
                                       (String[]) changed.toArray(new String[changed.size()]),
                                       new String[0]);
    }

    private void downloadItem(Manifest local, DataItem item) throws IOException {
        TransactionCache cache = new TransactionCache(this);
        // The body is committed to the cache first, then the returned signature (which may be
        // null) is stored, and only then is the manifest updated and persisted.
        final String sign = downloadChanged(cache, item);
        cache.commit();
        final SignatureStore signatures = SignatureStore.getInstance(this);
        signatures.setSignature(item.getName(), sign);
        local.update(item);
        local.persist(SyncService.this);

        GroupChangeBroadcast.broadcast(this,
                                       new String[] { item.getName() },
                                       new String[0]);
    }

    private boolean blacklisted(String name) {
        boolean found = false;
        for (Pattern pattern : blacklist) {
            if (pattern.matcher(name).find()) {
                found = true;
                break;
            }
        }
        return found;
    }

    private String downloadChanged(TransactionCache cache, DataItem item) throws IOException {
        // The name is URL-encoded as UTF-8 form data, so a space becomes "+", before config builds
        // the full data URL.
        final String url = config.getDataUrl(URLEncoder.encode(item.getName(), "UTF-8"));
        final HttpGet get = new HttpGet(url);
        addFrameworkVersionHeader(get);
        get.addHeader(config.getBasicAuth());
        get.addHeader(config.getInstallationId());
        HttpResponse response = config.getProcessor().processRequest(client, get);
        final int statusCode = response.getStatusLine().getStatusCode();
        // Only exactly 200 is accepted; any other status throws before the body is read or the
        // item's etag is changed.
        if (statusCode != HttpStatus.SC_OK) {
            throw new IOException(String.format(
                    "Failed to fetch data \"%s\", got response code %s",
                    item, statusCode));
        }
        final Header header = response.getFirstHeader("Etag");
        // A non-empty server Etag replaces the item's etag with quotes removed, turning "\"abc\""
        // into abc; a missing or empty header keeps the manifest's value, which local.update later
        // stores.
        if (header != null && !TextUtils.isEmpty(header.getValue())) {
            item.setEtag(header.getValue().replace("\"", ""));
        }
        InputStream in = null;
        try {
            in = response.getEntity().getContent();
            // The body is streamed into the cache under the item name, and the finally block
            // closes the stream even if put throws.
            cache.put(item.getName(), in);
        } finally {
            IO.closeQuietly(in);
        }
        return getSignature(response);
    }

    /**
     * Retrieve signature header from response
     *
     * @param response to extract signature from
     * @return the signature or <code>null</code>
     */
    public static String getSignature(HttpResponse response) {
        // Only the first such header is read; absence gives null.
        final Header header = response.getFirstHeader("X-Content-Signature");
        return header != null ? header.getValue() : null;
    }

    private Manifest downloadManifest(String previousEtag)
            throws IOException,
                   ManifestNotModifiedException
    {
        final String url = config.getDataUrl("");
        final HttpGet get = new HttpGet(url);
        addFrameworkVersionHeader(get);
        get.setHeader("Accept", "application/json");
        get.addHeader(config.getBasicAuth());
        get.addHeader(config.getInstallationId());
        // Manifest.addIfNoneMatch receives the stored etag, and a 304 reply is turned into
        // ManifestNotModifiedException below.
        Manifest.addIfNoneMatch(get, previousEtag);

        HttpResponse response = config.getProcessor().processRequest(client, get);
        final int status = response.getStatusLine().getStatusCode();
        if (status == HttpStatus.SC_OK) {
            final Manifest remoteManifest = new Manifest();
            // The index comes from the body, while the manifest etag is parsed from the response
            // by Manifest.parseEtag.
            remoteManifest.populateIndex(EntityUtils.toString(response.getEntity()));
            remoteManifest.setManifestEtag(Manifest.parseEtag(response));
            return remoteManifest;
        } else if (status == HttpStatus.SC_NOT_MODIFIED) {
            throw new ManifestNotModifiedException("Manifest up to date, received: " + status);
        } else {
            // Every status other than 200 and 304, including other 2xx codes, ends up as an
            // IOException.
            throw new IOException("Failed to fetch manifest, not 200 Ok: " + status
                    + " using url: " + config.getDataUrl(""));
        }
    }

    private void removeObsolete(List oldItems) {
        for (String name : (List<String>) oldItems) {
            try {
                LocalCache.remove(SyncService.this, name);
            } catch (IOException e) {
                Log.e(LOG, "Failed to remove obsolete item: " + name, e);
            }
        }
    }

    private long totalSize(List items) {
        // An empty list sums to 0.
        long size = 0;
        for (DataItem item : (List<DataItem>) items) {
            size += item.getSize();
        }
        return size;
    }

    private String totalReadableSize(List items) {
        return TextUtil.readableSize(totalSize(items));
    }

    /**
     * Public and static so other request code can send the same platform and version headers;
     * every request in this class adds them.
     */
    public static void addFrameworkVersionHeader(final AbstractHttpMessage message) {
        message.addHeader("x-dynapp-platform", StatsCollection.currentPlatform());
        message.addHeader("x-dynapp-version", "4.4.2");
    }

    @Override
    public synchronized void dataItemDownloaded(DataItem item) {
        downloaded.add(item);
        updateProgress(item);
    }
    
    @Override
    public synchronized void dataItemFailed(DataItem item) {
        // Failed items are kept for the retry pass in updateChanged, and progress still advances
        // by their size.
        failed.add(item);
        updateProgress(item);
    }
}
