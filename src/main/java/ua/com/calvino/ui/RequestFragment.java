/*
 * Links API responses to a fragment: a subclass registers the request id it gets from the API
 * client under its own request code. onSuccess and onError map that id back to the code and call
 * handleResult or handleError; while the fragment is paused the outcome is queued instead and
 * replayed in onResume in arrival order. The fragment listens only between onStart and onStop, and
 * onStop drops both the registered ids and the queue, so a response arriving after stop never
 * reaches the handlers.
 */
package ua.com.calvino.ui;

import android.util.SparseIntArray;

import java.util.ArrayList;

import ua.com.calvino.api.ApiClient;
import ua.com.calvino.application.App;

public abstract class RequestFragment extends BaseFragment implements ApiClient.ResponseListener {
    /**
     * Maps an API request id to the subclass's request code; it is created on first use.
     */
    private SparseIntArray pendingRequests;

    /**
     * A queued outcome: a null error marks a success whose payload is in data.
     */
    private class PendingResult {
        public int requestId;
        public Object[] data;
        public ua.com.calvino.model.Error error;

        PendingResult(int requestId, ua.com.calvino.model.Error error) {
            this.requestId = requestId;
            this.data = null;
            this.error = error;
        }

        PendingResult(int requestId, Object... data) {
            this.requestId = requestId;
            this.data = data;
            this.error = null;
        }
    }

    private ArrayList<PendingResult> deferredResults;

    protected void addPendingRequest(int requestId, int requestCode) {
        if (pendingRequests == null) {
            pendingRequests = new SparseIntArray();
        }

        // Registering the same request id again overwrites its earlier code.
        pendingRequests.put(requestId, requestCode);
    }

    @Override
    public void onError(int requestId, ua.com.calvino.model.Error error) {
        if (pendingRequests != null) {
            // -1 means the id is not registered, so responses to other requests are ignored; a
            // subclass code of -1 would be ignored the same way.
            int requestCode = pendingRequests.get(requestId, -1);
            if (requestCode != -1) {
                if (isPaused()) {
                    if (deferredResults == null) {
                        deferredResults = new ArrayList<>();
                    }

                    deferredResults.add(new PendingResult(requestCode, error));
                } else {
                    handleError(requestCode, error);
                }

                // The id is removed once it is handled or queued, so each response is handled
                // once.
                pendingRequests.delete(requestId);
            }
        }
    }

    @Override
    public void onSuccess(int requestId, Object... data) {
        if (pendingRequests != null) {
            int requestCode = pendingRequests.get(requestId, -1);
            if (requestCode != -1) {
                if (isPaused()) {
                    if (deferredResults == null) {
                        deferredResults = new ArrayList<>();
                    }

                    deferredResults.add(new PendingResult(requestCode, data));
                } else {
                    handleResult(requestCode, data);
                }

                pendingRequests.delete(requestId);
            }
        }
    }

    public abstract void handleError(int requestCode, ua.com.calvino.model.Error error);

    public abstract void handleResult(int requestCode, Object... data);

    public boolean hasPendingRequests() {
        // True while at least one registered request still awaits its response.
        return !(pendingRequests == null || pendingRequests.size() <= 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs after super.onResume has cleared the paused flag, so responses to requests
        // started by a replayed handler are delivered at once.
        if (deferredResults != null) {
            for (PendingResult pr : deferredResults) {
                if (pr.error == null) {
                    handleResult(pr.requestId, pr.data);
                } else {
                    handleError(pr.requestId, pr.error);
                }
            }

            deferredResults.clear();
            deferredResults = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getApiClient().addListener(this);
    }

    @Override
    public void onStop() {
        App.getApiClient().removeListener(this);

        // Clearing here, together with removing the listener, means any later response for these
        // ids is ignored.
        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }

        if (deferredResults != null) {
            deferredResults.clear();
            deferredResults = null;
        }

        super.onStop();
    }
}
