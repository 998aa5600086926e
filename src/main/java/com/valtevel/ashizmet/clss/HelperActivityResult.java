package com.valtevel.ashizmet.clss;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * ActivityResult'u fragment tabanlı, sıralı şekilde başlatan yardımcı.
 * - Başlat: HelperActivityResult.start(activity, intent, callback)
 * - Aynı anda iki activity açılmaz; kuyruklanır.
 */
public final class HelperActivityResult {

    /**
     * Static helper only; all state lives in the host fragment and its ViewModel.
     */
    private HelperActivityResult() {}

    /** Sonuç geri çağrısı. */
    public interface Callback {
        /**
         * Called once per enqueued intent, in enqueue order, after that activity returns; not
         * called once the activity that enqueued it is destroyed.
         */
        void onResult(int resultCode, @Nullable Intent data);
    }

    /** Activity tabanlı başlat. */
    public static void start(@NonNull FragmentActivity activity,
                             @NonNull Intent intent,
                             @NonNull Callback callback) {
        // Activity and fragment callers share one host per activity, so all their launches go
        // through a single queue.
        FragmentManager fm = activity.getSupportFragmentManager();
        ActivityResultHostFragment host = getOrCreateHostFragment(fm);
        host.enqueue(intent, callback);
    }

    /** Fragment tabanlı başlat (isteğe bağlı yardımcı). */
    public static void start(@NonNull Fragment fragment,
                             @NonNull Intent intent,
                             @NonNull Callback callback) {
        // Uses the hosting activity's manager, not the child manager, so this call joins the same
        // queue as activity-based calls.
        FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
        ActivityResultHostFragment host = getOrCreateHostFragment(fm);
        host.enqueue(intent, callback);
    }

    private static final String FRAGMENT_TAG = "com.valtevel.ashizmet.clss.ActivityResultHostFragment";

    /**
     * Reuses the fragment found under FRAGMENT_TAG so an activity never gets a second host and a
     * second queue.
     */
    private static ActivityResultHostFragment getOrCreateHostFragment(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(FRAGMENT_TAG);
        if (f instanceof ActivityResultHostFragment) {
            return (ActivityResultHostFragment) f;
        }
        ActivityResultHostFragment host = new ActivityResultHostFragment();
        // commitNow runs onCreate synchronously, so vm and launcher are set before the caller's
        // enqueue uses them.
        fm.beginTransaction().add(host, FRAGMENT_TAG).commitNow();
        return host;
    }

    /** Headless fragment: kuyruk + launcher yönetir. */
    public static class ActivityResultHostFragment extends Fragment {
        private QueueVM vm;
        private ActivityResultLauncher<Intent> launcher;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Aktivite düzeyinde paylaşımlı ViewModel (rotasyonda kalır)
            vm = new ViewModelProvider(requireActivity()).get(QueueVM.class);

            // Tek launcher örneği oluştur (Fragment#onCreate'te register edilmeli)
            launcher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        try {
                            // Tamamlanan işi kuyruktan çıkar ve callback'i çalıştır
                            QueueVM.Pending p = vm.queue.pollFirst();
                            if (p != null && p.cb != null) {
                                p.cb.onResult(result.getResultCode(), result.getData());
                            }
                        } finally {
                            // Cleared in finally so a callback that throws does not leave the
                            // queue stuck with inFlight set.
                            vm.inFlight = false;
                            // Bir sonraki varsa başlat
                            launchNextIfAny();
                        }
                    }
            );
        }

        /**
         * The callbacks capture this fragment's activity, and the ViewModel outlives it on a
         * rotation; they are replaced by no-ops so the old activity and its views are let go.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            for (QueueVM.Pending p : vm.queue) p.cb = (resultCode, data) -> {};
        }

        void enqueue(@NonNull Intent intent, @NonNull Callback cb) {
            vm.queue.addLast(new QueueVM.Pending(intent, cb));
            launchNextIfAny();
        }

        /**
         * At most one launch is outstanding; further entries wait at the head until the current
         * result arrives.
         */
        private void launchNextIfAny() {
            if (vm.inFlight) return;
            // Peek, not poll: the entry stays queued until its result is delivered.
            QueueVM.Pending next = vm.queue.peekFirst();
            if (next == null) return;
            vm.inFlight = true;
            try {
                launcher.launch(next.intent);
            } catch (ActivityNotFoundException e) {
                vm.queue.pollFirst();
                vm.inFlight = false;
                try {
                    next.cb.onResult(Activity.RESULT_CANCELED, null);
                } finally {
                    launchNextIfAny();
                }
            }
        }

        /** Rotasyonda korunan kuyruk. */
        public static class QueueVM extends ViewModel {
            // Basit bekleyen istek modeli
            static final class Pending {
                final Intent intent;
                Callback cb;
                Pending(Intent i, Callback c) { intent = i; cb = c; }
            }
            final Deque<Pending> queue = new ArrayDeque<>();
            boolean inFlight = false;
        }
    }
}
