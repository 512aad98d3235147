package app.lifecycle

import app.log.Logger
import android.os.Build
import app.message.UserSettingsPrefs
import io.reactivex.schedulers.Schedulers
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils
import com.bribeza.utils.ImageCompressUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

/**
 * Bootstrap that additionally moves local image files from the storage path
 * into the cache directory once, as part of app initialization.
 */
class ImageMigrationBootstrap(
    app: TextrApplication
) : AppBootstrap(app) {

    /**
     * Emits whether file migration is needed based on user settings.
     */
    private fun emitMigrationNeeded(emitter: ObservableEmitter<Boolean>) {
        // The flag is set only after every file has moved. If a move throws, the whole migration
        // runs again next launch. Files already moved are no longer in the source.
        val needsUpdate = !UserSettingsPrefs.hasUpdateToSdk30()
        emitter.onNext(needsUpdate)
    }

    /**
     * Migrates image files from old path to new path if needed.
     *
     * @param needsUpdate Whether migration is required
     * @return Whether migration was needed (pass-through)
     */
    private fun migrateImages(needsUpdate: Boolean): Boolean {
        if (needsUpdate) {
            val fromPath = File(FormatUtils.getAppPath() + File.separator + "image")

            // The source directory is created if missing, so an empty listing just sets the flag.
            if (!fromPath.exists()) {
                fromPath.mkdir()
            }
            val toPath = File(ImageCompressUtils.getCacheDir().path + File.separator + "image")
            if (!toPath.exists()) {
                toPath.mkdir()
            }
            val fromFiles = fromPath.listFiles() ?: emptyArray()
            for (f in fromFiles) {
                // Takes the file name: "/x/image/a.jpg" gives "a.jpg".
                val parts = f.path.split(File.separator)
                val t = toPath.path + File.separator + parts[parts.size - 1]
                val file = File(t)
                // Files.move exists from API 26 and overwrites an existing target. Older versions
                // fall back to renameTo, and where that fails (another mount, an existing target)
                // to a copy and delete.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Files.move(f.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING)
                } else {
                    if (!f.renameTo(file)) {
                        f.copyTo(file, true)
                        f.delete()
                    }
                }
                Logger.debug("文件迁移 " + f.path + " to " + file.path)
                // Stored media paths are rewritten so messages point at the moved file.
                app.messageDaoManager
                    .renameMedia(f.path, file.path)
            }
            UserSettingsPrefs.setHasUpdateToSdk30(true)
        }
        return needsUpdate
    }

    /**
     * Continues with [createValidationObservable] after the migration step.
     */
    private fun verifyAfterMigration(needsUpdate: Boolean): ObservableSource<Boolean> {
        // Validation runs whether or not migration happened.
        return createValidationObservable()
    }

    companion object {
        /**
         * Only errors are acted on. Any failure in the chain is logged here and stops the
         * remaining steps.
         */
        private class MigrationObserver : Observer<Boolean> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(value: Boolean) {

            }

            override fun onError(e: Throwable) {
                Logger.error(e)
            }

            override fun onComplete() {

            }
        }
    }

    override fun initialize() {
        // The common steps run first. Migration and validation then run on the IO scheduler, off
        // the calling thread.
        super.initialize()
        // Image file migration

        Observable.create { emitter: ObservableEmitter<Boolean> ->
            emitMigrationNeeded(emitter)
        }
            .subscribeOn(Schedulers.io())
            .map { needsUpdate: Boolean -> migrateImages(needsUpdate) }
            .flatMap { needsUpdate -> verifyAfterMigration(needsUpdate) }
            .subscribe(
                MigrationObserver()
            )
    }
}
