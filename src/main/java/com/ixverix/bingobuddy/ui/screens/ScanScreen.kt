/*
 * Runs the card scanner. On first composition it fetches the CameraX provider, checks for a back
 * camera and the camera permission, and settles camera into Ready or NoDevice; only Ready binds
 * the preview and shows the shutter. A captured frame and a picked photo both go through
 * ImageEncoding with 3400 and then to vm.scanCard with the chosen ball type. The view model's
 * scanStatus then drives the reading overlay, the results row and the Done button. The "Save to"
 * row reads and sets the view model's scan pack game, and picking a game's plan opens
 * GameSetupFlow above everything.
 */
package com.ixverix.bingobuddy.ui.screens

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.lifecycle.awaitInstance
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

import com.ixverix.bingobuddy.data.ImageEncoding
import com.ixverix.bingobuddy.model.BallType
import com.ixverix.bingobuddy.ui.GameViewModel
import com.ixverix.bingobuddy.ui.ScanStatus
import com.ixverix.bingobuddy.ui.components.FestiveButton
import com.ixverix.bingobuddy.ui.theme.BingoColors
import com.ixverix.bingobuddy.ui.theme.nunito
import com.ixverix.bingobuddy.ui.screens.ComposableSingletonsScanScreen as Singletons
import com.ixverix.bingobuddy.util.Analytics

/**
 * The card scanner: a camera preview and shutter where the device has a camera, photos from the
 * gallery everywhere. Each photo goes to [GameViewModel.scanCard]; the cards read show in a row
 * below, saved to the pack game chosen in "Save to".
 */
@Composable
fun ScanScreen(
    vm: GameViewModel,
    onDismiss: () -> Unit,
    onComplete: (String) -> Unit,
    onOpenCard: (String) -> Unit,
    initialPackIndex: Int? = null,
    fromBingoWin: Boolean = false,
    onFinishNewSession: () -> Unit = {},
) {
    // One snapshot supplies the scan status, saved cards, pack games and game names used below.
    val state by vm.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    // Seeded once from the current game type; later changes to state.gameType do not reset it, so
    // the chip choice holds for the whole visit. It stays a MutableState, not a delegate, because
    // scanPickedPhoto and the capture callback read .value when the scan starts.
    val ballType = remember { mutableStateOf(state.gameType) }
    // Starts in Checking, which shows a spinner until the LaunchedEffect below decides.
    var camera by remember { mutableStateOf<CameraAvailability>(CameraAvailability.Checking) }
    // Filled only after a back camera is found; CameraPreview needs the provider, and the
    // preview's disposable receives the same holder.
    val providerState = remember { mutableStateOf<ProcessCameraProvider?>(null) }
    // One ImageCapture for the screen's life, so takePicture is called on the same use case that
    // CameraPreview binds.
    val capture = remember { ImageCapture.Builder().build() }
    // The pack game whose plan is being set, or null.
    var setupGame by remember { mutableStateOf<Int?>(null) }
    val status = state.scanStatus
    // While reading, every control that would start another scan or change where it saves is
    // disabled.
    val reading = status is ScanStatus.Reading

    // A cancelled picker delivers null and nothing happens. The scan runs in the screen's
    // coroutine scope, so leaving the screen mid-decode cancels it.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch { scanPickedPhoto(vm, context, uri, ballType) }
    }
    // ImageOnly limits the system picker to images.
    val pickPhoto = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    // A denied permission is treated like a missing camera, so the screen falls back to photos.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        camera = if (granted) CameraAvailability.Ready else CameraAvailability.NoDevice
    }

    // A device without a usable back camera, or without CameraX, gets the photo path only.
    LaunchedEffect(Unit) {
        // Any failure getting the provider, or asking it about the back camera, counts as no
        // camera instead of crashing the screen.
        val provider = runCatching { ProcessCameraProvider.awaitInstance(context) }.getOrNull()
        if (provider == null || !runCatching { provider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) }.getOrDefault(false)) {
            camera = CameraAvailability.NoDevice
            return@LaunchedEffect
        }
        providerState.value = provider
        // The permission is requested only after a camera is known to exist, so a device without
        // one is never asked.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            camera = CameraAvailability.Ready
        } else {
            permission.launch(Manifest.permission.CAMERA)
        }
    }
    // Runs again whenever initialPackIndex changes: opening the scanner for Game 2 preselects that
    // game, while null selects the "Single card" chip.
    LaunchedEffect(initialPackIndex) { vm.setScanPackGame(initialPackIndex) }
    // Leaving the scanner clears the pack game it saved to and its last result.
    DisposableEffect(vm) { ScanScreenDisposable(vm) }

    // Callbacks arrive on the main executor, so scanCard is called on the main thread.
    val takePhoto: () -> Unit = {
        capture.takePicture(ContextCompat.getMainExecutor(context), object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                val rotation = image.imageInfo.rotationDegrees
                val raw = image.toBitmap()
                // Rotation and bitmap are both taken before close, which hands the frame's buffer
                // back to the camera.
                image.close()
                // The sensor's frame is turned upright before it is read.
                val upright = if (rotation == 0) raw else Bitmap.createBitmap(
                    raw, 0, 0, raw.width, raw.height, Matrix().apply { postRotate(rotation.toFloat()) }, true,
                )
                // With rotationDegrees 90, a 4000x3000 frame becomes 3000x4000 before scaling.
                // ballType.value is read when the frame arrives, not when the shutter was pressed.
                vm.scanCard(ImageEncoding.scaleDown(upright, 3400), ballType.value)
            }

            override fun onError(exception: ImageCaptureException) {
                // A failed capture is only logged. The scan status does not change, so the shutter
                // can simply be pressed again.
                Analytics.problem("scan", "capture_failed")
            }
        })
    }

    Box(Modifier.fillMaxSize().background(BingoColors.cameraDark)) {
        // The preview is drawn first in the Box, so the column of controls lies over it.
        when (camera) {
            CameraAvailability.Ready -> {
                providerState.value?.let { CameraPreview(it, capture) }
                // Composed only while Ready, so the disposable is created when the camera becomes
                // usable and disposed if that branch leaves.
                DisposableEffect(lifecycleOwner) { CameraPreviewDisposable(this, providerState) }
            }
            // Without a camera the message stands above the results, in the space they leave.
            CameraAvailability.NoDevice -> Unit
            // The spinner shows only while Checking.
            CameraAvailability.Checking -> CircularProgressIndicator(Modifier.align(Alignment.Center), color = BingoColors.amber)
        }

        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(
                    onClick = onDismiss,
                    colors = IconButtonDefaults.iconButtonColors(contentColor = Color.White),
                ) { Singletons.closeIcon(currentComposer, 0) }
                Spacer(Modifier.weight(1f))
                // One chip per ball type, in declaration order, each locked while reading so the
                // type cannot change mid-scan.
                BallType.entries.forEach { type ->
                    SaveChip(type.label, ballType.value == type, !reading) { ballType.value = type }
                    Spacer(Modifier.size(6.dp))
                }
            }
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                // The message shows only for NoDevice; Checking and Ready leave this space empty
                // so the spinner or preview shows through.
                if (camera == CameraAvailability.NoDevice) Column(
                    Modifier.padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "No camera here. Scan a photo of your cards.",
                        color = Color.White, fontSize = 16.sp, fontFamily = nunito, textAlign = TextAlign.Center,
                    )
                    TextButton(onClick = pickPhoto, enabled = !reading) { Singletons.choosePhotoLabel(this, currentComposer, 0) }
                }
            }

            // Done shows results and Failed shows its message; every other status, Reading
            // included, adds nothing here.
            when (status) {
                is ScanStatus.Done -> {
                    // This notice appears only when the result says the backup scanner was used.
                    if (status.usedBackup) {
                        Surface(
                            Modifier.padding(horizontal = 12.dp),
                            shape = RoundedCornerShape(16.dp),
                            color = BingoColors.amberSoft,
                        ) { Singletons.backupScannerNotice(currentComposer, 0) }
                    }
                    // Built with every saved card and the duplicate ids, so each result tile can
                    // be drawn from its index.
                    val results = MultiScanItem(status.cardIds, status.duplicateIds, state.cards, onOpenCard)
                    LazyRow(
                        contentPadding = PaddingValues(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Each result is keyed by its card id, so ids in cardIds must be unique,
                        // because a lazy list rejects duplicate keys.
                        items(
                            count = status.cardIds.size,
                            key = MultiScanItemKeyLookup({ it!! }, status.cardIds),
                            contentType = MultiScanContentTypeLookup(MultiScanNullContentType, status.cardIds),
                        ) { i -> with(results) { Content(i) } }
                    }
                }
                is ScanStatus.Failed -> Text(
                    status.message,
                    Modifier.fillMaxWidth().padding(16.dp),
                    color = BingoColors.amberGlow, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                    fontFamily = nunito, textAlign = TextAlign.Center,
                )
                else -> Unit
            }

            // "Save to": single cards, each pack game, and one new game past the last.
            val counts = state.packGames.toMap()
            // Example: pack games 1 and 2, newPackGame 3 and scanPackGame 5 give [1, 2, 3, 5].
            // distinct keeps the chip keys unique when the new or chosen game is already in the
            // pack, and sorting puts the chips in game order.
            val games = (counts.keys + state.newPackGame + listOfNotNull(state.scanPackGame)).distinct().sorted()
            // The chips share the reading lock and write their choice straight back to the view
            // model.
            val chips = PackGameItem(games, counts, state.scanPackGame, !reading) { vm.setScanPackGame(it) }
            Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Save to", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
                // Shown only when a pack game is chosen; a game without a name reads "no game
                // picked".
                state.scanPackGame?.let { game ->
                    Text(
                        " · " + (state.gameName(game) ?: "no game picked"),
                        Modifier.weight(1f), color = Color.White, fontSize = 13.sp, fontFamily = nunito,
                    )
                    // Setting setupGame opens GameSetupFlow for this game at the bottom of the
                    // screen.
                    TextButton(onClick = { setupGame = game }) { Singletons.pickGameLabel(this, currentComposer, 0) }
                }
            }
            LazyRow(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The "single" key is a String, so it can never clash with the Int game keys that
                // follow.
                item(key = "single") {
                    SaveChip("Single card", state.scanPackGame == null, !reading) { vm.setScanPackGame(null) }
                }
                items(
                    count = games.size,
                    key = PackGameItemKeyLookup({ it!! }, games),
                    contentType = PackGameContentTypeLookup(PackGameNullContentType, games),
                ) { i -> with(chips) { Content(i) } }
            }

            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // Picking a photo stays available even when the camera works.
                TextButton(onClick = pickPhoto, enabled = !reading) { Singletons.fromPhotosLabel(this, currentComposer, 0) }
                // The shutter exists only when the camera is Ready, so takePhoto is never called
                // without a bound capture.
                if (camera == CameraAvailability.Ready) {
                    Surface(
                        onClick = takePhoto,
                        enabled = !reading,
                        shape = CircleShape,
                        color = Color.White,
                        border = BorderStroke(4.dp, BingoColors.red),
                        modifier = Modifier.size(72.dp).semantics { contentDescription = "Take photo" },
                    ) {}
                }
            }
            if (status is ScanStatus.Done) {
                // From a new session the scanner hands back to Play; a single card opens for checking.
                FestiveButton(
                    text = if (fromBingoWin) "Start playing" else "Done",
                    onClick = {
                        when {
                            // fromBingoWin takes priority. Otherwise cardIds ["a"] opens card "a"
                            // through onComplete, while zero cards or two or more close the
                            // scanner.
                            fromBingoWin -> onFinishNewSession()
                            status.cardIds.size == 1 -> onComplete(status.cardIds.first())
                            else -> onDismiss()
                        }
                    },
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
                )
            }
        }

        // Placed last in the Box so it draws over every control while a photo is read.
        AnimatedVisibility(visible = reading) { Singletons.readingOverlay(this, currentComposer, 0) }
    }

    // Composed after the Box so it draws above the scanner; its onDismiss clears setupGame and
    // leaves the scanner open.
    setupGame?.let { game -> GameSetupFlow(vm, game, onDismiss = { setupGame = null }) }
}

/** Dims the scanner while a photo is being read. */
@Composable
internal fun ReadingOverlay() {
    // A 60% black layer over the whole scanner, with the spinner and text centered on it.
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator(color = BingoColors.amber)
            Spacer(Modifier.height(14.dp))
            Text("Reading your cards…", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, fontFamily = nunito)
        }
    }
}

/** A pill that picks where (or how) scanned cards are saved. */
@Composable
internal fun SaveChip(label: String, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) rounds by 50 percent of the size, so the chip has fully round ends.
    // The selected chip is red with white text; the others are paper with ink text.
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(50),
        color = if (selected) BingoColors.red else BingoColors.paper,
        border = BorderStroke(1.dp, if (selected) BingoColors.redBright else BingoColors.line),
    ) {
        Text(
            label,
            Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (selected) Color.White else BingoColors.ink,
            fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = nunito,
        )
    }
}

/** The back camera's preview on a TextureView, bound with [capture] to the screen's lifecycle. */
@Composable
private fun CameraPreview(provider: ProcessCameraProvider, capture: ImageCapture) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The factory builds the TextureView once. Camera binding waits until its texture exists, and
    // is done again if a new texture is made.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            TextureView(ctx).apply {
                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                        val preview = Preview.Builder().build()
                        // Each surface request sizes the texture's buffer to the resolution the
                        // camera asks for before wrapping it in a Surface, which is released once
                        // the camera is done with it.
                        preview.setSurfaceProvider(ContextCompat.getMainExecutor(ctx)) { request ->
                            texture.setDefaultBufferSize(request.resolution.width, request.resolution.height)
                            val surface = Surface(texture)
                            request.provideSurface(surface, ContextCompat.getMainExecutor(ctx)) { surface.release() }
                        }
                        runCatching {
                            // unbindAll first clears anything bound earlier, such as the use cases
                            // from a previous texture, so capture is never bound twice. A failed
                            // bind is only logged: the preview stays dark, but the photo path
                            // still works.
                            provider.unbindAll()
                            provider.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture)
                        }.onFailure { Analytics.problem("scan", "camera_bind_failed") }
                    }

                    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) = Unit
                    // Returning true lets the TextureView release the SurfaceTexture itself once
                    // this returns.
                    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture) = true
                    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) = Unit
                }
            }
        },
    )
}
