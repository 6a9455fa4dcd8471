/*
 * Runs a full-screen timelapse camera on the legacy android.hardware.Camera API: it previews on a
 * SurfaceView and, after a start delay, takes a chain of photos a fixed number of seconds apart,
 * either a set count or until the user stops it. Startup runs the permission checks, then reads
 * the settings, opens the camera and applies flash, picture size, focus, preview size and
 * orientation, and then wires the buttons. A sequence is driven by a Handler that posts this
 * activity as a Runnable: run() calls takePicture, and the JPEG callback saves the image and posts
 * the next shot itself. contador, fotos, delay, tirandoFotos and handler are shared by tirarFoto,
 * run, the capture callbacks and the lifecycle methods. Each setting lives in its own small text
 * file, created with a default on first read and rewritten whenever the user changes it.
 */
package com.dorlatro.cameratimelapse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.dorlatro.cameratimelapse.Util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity  implements SurfaceHolder.Callback, Runnable{
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult:
     * TIRAR_FOTO is the camera request, GRAVAR_FOTO is storage asked just before a sequence,
     * ACESSO_FOTO is storage asked during startup, and LER_PARAMETRO is the read request from
     * getPermissaoLeitura, which has no case in the result handler.
     */
    private final int TIRAR_FOTO = 1;
    private final int GRAVAR_FOTO = 2;
    private final int ACESSO_FOTO = 3;
    private final int LER_PARAMETRO = 4;
    /**
     * Written by setCameraDisplayOrientation: ORIENTACAO_H for rotations 0 and 180, ORIENTACAO_V
     * for 90 and 270.
     */
    private static int orientacao;
    private SurfaceView surfaceView;
    private Camera camera;
    private Camera.CameraInfo cameraInfo;
    /**
     * Index passed to Camera.open and Camera.getCameraInfo, either CAMERA_TRASEIRA (0) or
     * CAMERA_FRONTAL (1); stored in the "camera" file and also used to choose between the
     * per-camera flash and size settings.
     */
    private int cameraId;
    private static final int CAMERA_TRASEIRA = 0;
    private static final int CAMERA_FRONTAL = 1;
    private static final int ORIENTACAO_H = 0;
    private static final int ORIENTACAO_V = 1;
    /**
     * Screen size in pixels, refreshed by larguraTela each time setarSurfaceSize runs.
     */
    private int tela_width;
    private int tela_height;
    private Uri uri;
    /**
     * Number of shots triggered in the running sequence; reset to 0 by tirarFoto and incremented
     * in run() before takePicture, so during a shot it already holds that shot's number.
     */
    private int contador;
    /**
     * Target number of shots for the JPEG callback's contador < fotos check; in continuous mode
     * atualizaContador keeps it at contador + 1.
     */
    private int fotos;
    private NumberPicker numberPickerFotos;
    private NumberPicker numberPickerTempo;
    private NumberPicker numberPickerPrimeira;
    /**
     * True from the start of a sequence until it completes or is stopped; while true the other
     * buttons and the back key do nothing, and onPause/onResume hold and re-post the next shot.
     */
    private boolean tirandoFotos;
    private boolean continuo;
    /**
     * Created fresh on each start in tirarFoto, so it is null until the first sequence; every post
     * and removal uses this activity as the Runnable.
     */
    private Handler handler;
    private int tempo;
    private int primeira;
    private CheckBox chkContinuo;
    private TextView txtFoto;
    /**
     * Milliseconds for the next postDelayed: tirarFoto posts the first shot with primeira * 1000
     * and then switches it to tempo * 1000 for every later post.
     */
    private int delay;
    private final int GRADE_VISIVEL = 0;
    private final int GRADE_INVISIVEL = 1;
    /**
     * GRADE_VISIVEL (0) shows the five divider views as a grid, GRADE_INVISIVEL (1) hides them;
     * stored in the "grade" file.
     */
    private int grade;
    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;
    private final int SOM_ON = 0;
    private final int SOM_OFF = 1;
    /**
     * SOM_ON (0) passes the shutter callback to takePicture, SOM_OFF (1) passes null; stored in
     * the "som" file.
     */
    private int som;
    private Camera.PictureCallback jpeg;
    private Camera.ShutterCallback shutterCallback;
    /**
     * Names of the one-value settings files under caminhoParametros; retornaValorArquivo maps each
     * name to the default written when the file is missing.
     */
    private final String ARQUIVO_CAMERA = "camera";
    private final String ARQUIVO_FLASHT = "flasht";
    private final String ARQUIVO_FLASHF = "flashf";
    private final String ARQUIVO_FOTOS = "fotos";
    private final String ARQUIVO_TEMPO = "tempo";
    private final String ARQUIVO_PRIMEIRA = "primeira";
    private final String ARQUIVO_FRONTAL = "frontal";
    private final String ARQUIVO_TRASEIRA = "traseira";
    private final String ARQUIVO_GRADE = "grade";
    private final String ARQUIVO_SOM = "som";
    private final String ARQUIVO_CONTINUO = "continuo";
    /**
     * Photo folder: appended to the external storage root below Android 10 and to DIRECTORY_DCIM
     * as the MediaStore RELATIVE_PATH from Android 10.
     */
    private final String pastaFotos = "/fotosequencia/";
    private String caminhoFoto;
    /**
     * Replaced in onCreate by the app's dataDir plus "/"; gravarArquivo switches it to caminhoFoto
     * + pastaParametros when a write fails with FileNotFoundException. montaArquivo relies on it
     * ending with "/".
     */
    private String caminhoParametros = Environment.getDataDirectory()
   .getAbsolutePath() + "/data/com.dorlatro.cameratimelapse/";
    private String pastaParametros = "files/";
    private Context context;
    /**
     * Flash mode strings for the back (flashT) and front (flashF) camera, as read from their
     * files; setarFlash turns an empty value into FLASH_MODE_OFF, and suportaFlash overwrites them
     * when a camera supports only one mode.
     */
    private String flashT;
    private String flashF;
    /**
     * Chosen picture size per camera as "WIDTHxHEIGHT"; the default "0x0" makes buscaSize keep the
     * camera's current size.
     */
    private String traseira;
    private String frontal;
    private FloatingActionButton fabFoto;
    private FloatingActionButton fabGaleria;
    private FloatingActionButton fabConfig;
    private FloatingActionButton fabTimer;
    private FloatingActionButton fabFlash;
    private FloatingActionButton fabVirar;
    private FloatingActionButton fabGrade;
    private FloatingActionButton fabSom;

    /**
     * Defaults that hold until lerParametros replaces them from the settings files in
     * inicializaCamera.
     */
    public MainActivity() {
        this.cameraId = CAMERA_TRASEIRA;
        this.fotos = 1;
        this.tempo = 1;
        this.primeira = 1;
        this.delay = 1000;
        this.grade = GRADE_VISIVEL;
        this.som = SOM_ON;
        this.tirandoFotos = false;
        this.continuo = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay window feature has to be requested before setContentView, which is why it
        // comes first.
        supportRequestWindowFeature( AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        // The completion listener is empty, so the ad request in inicializaAdView does not wait
        // for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        inicializaAdView();
        context = this;
        // Photo folder path used below Android 10 and passed to the gallery screen; from Android
        // 10 the JPEG callback writes through MediaStore instead.
        caminhoFoto = Environment.getExternalStorageDirectory().getAbsolutePath() + pastaFotos;
        caminhoParametros = getApplicationInfo().dataDir + "/";
        surfaceView = findViewById(R.id.preview);
        fabFoto = findViewById(R.id.fabFoto);
        fabGaleria = findViewById(R.id.fabGaleria);
        fabConfig = findViewById(R.id.fabConfig);
        fabTimer = findViewById(R.id.fabTimer);
        fabFlash = findViewById(R.id.fabFlash);
        fabVirar = findViewById(R.id.fabVirar);
        fabGrade = findViewById(R.id.fabGrade);
        fabSom = findViewById(R.id.fabSom);
        txtFoto = findViewById(R.id.txtFoto);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        divider3 = findViewById(R.id.divider3);
        divider4 = findViewById(R.id.divider4);
        divider5 = findViewById(R.id.divider5);
        // Nothing camera-related starts here directly: the camera opens only once
        // getPermissaoCamera, or the permission result, finds the needed permissions granted.
        getPermissaoCamera();
    }

    private void inicializaAdView(){
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Order matters: setParametros inside ativarCamera reads cameraId, flashT, flashF, traseira
     * and frontal, so the settings are read first; the buttons are wired last, once the camera and
     * callbacks exist.
     */
    private void inicializaCamera(){
        lerParametros();
        ativarCamera();
        setaListeners();
    }

    /**
     * Every button runs on the main thread; fabFoto goes through getPermissaoGravacao, so a
     * sequence only starts or stops after the storage check.
     */
    private void setaListeners(){
        fabFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPermissaoGravacao();
            }
        });

        fabGaleria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(MainActivity.this, ActGaleria.class);
                it.putExtra("CAMINHO", caminhoFoto);
                startActivity(it);
            }
        });

        fabConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogResolucao();
            }
        });

        fabTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configTimer();
            }
        });

        fabFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ligarFlash();
            }
        });

        fabVirar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                virarCamera();
            }
        });

        fabGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mudarGrade();
            }
        });

        fabSom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ativaSomClique();
            }
        });
    }

    /**
     * Toggles between 0 and 1, updates the grid and its icon, and persists the new value so the
     * next launch restores it.
     */
    public void mudarGrade(){
        if (grade == GRADE_VISIVEL){
            grade = GRADE_INVISIVEL;
        } else {
            grade = GRADE_VISIVEL;
        }
        exibeGridLines();
        gravarArquivo(montaArquivo(ARQUIVO_GRADE), String.valueOf(grade));
    }

    /**
     * Also called from setParametros on every camera activation, so the icon and grid follow the
     * value read from the file.
     */
    private void exibeGridLines(){
        int visible;
        if (grade == GRADE_VISIVEL){
            fabGrade.setImageResource(R.drawable.baseline_grid_on_white_24);
            visible = View.VISIBLE;
        } else {
            fabGrade.setImageResource(R.drawable.baseline_grid_off_white_24);
            visible = View.INVISIBLE;
        }
        divider1.setVisibility(visible);
        divider2.setVisibility(visible);
        divider3.setVisibility(visible);
        divider4.setVisibility(visible);
        divider5.setVisibility(visible);

    }

    /**
     * Toggles between SOM_ON and SOM_OFF and persists it; run() reads som at each shot, so a
     * change takes effect on the next shot.
     */
    private void ativaSomClique(){
        if (som == SOM_ON){
            som = SOM_OFF;
        } else {
            som = SOM_ON;
        }
        gravarArquivo(montaArquivo(ARQUIVO_SOM), String.valueOf(som));
        exibeIconeSom();
    }

    private void exibeIconeSom(){
        if (som == SOM_ON) {
            fabSom.setImageResource(R.drawable.baseline_music_note_white_24);
        } else {
            fabSom.setImageResource(R.drawable.baseline_music_off_white_24);
        }
    }

    /**
     * Opens cameraId, applies all parameters, registers this activity as the surface callback and
     * calls surfaceCreated directly instead of waiting for the callback, then builds the capture
     * callbacks. If Camera.open fails, camera stays null and setParametros catches the resulting
     * NullPointerException and finishes the activity.
     */
    private void ativarCamera(){
        if (verificaNumerodeCameras() > 0) {
            camera = getCameraInstance(cameraId);
            setParametros();
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceView.getHolder().addCallback(this);
            surfaceCreated(surfaceHolder);
            criaJPeg();
        } else {
            Toast.makeText(this, getString(R.string.lbl_sem_camera), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the preview, detaches the display and releases the camera; setting camera to null is
     * what tells onResume and getPermissaoCamera to open it again.
     */
    private void desativarCamera() {
        if (camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns 0 when the device reports no camera feature, so ativarCamera shows the no-camera
     * message instead of calling Camera.open.
     */
    private int verificaNumerodeCameras(){
        if (verificaCameraHardware(getApplicationContext())) {
            return Camera.getNumberOfCameras();
        } else {
            return 0;
        }
    }

    /**
     * Only acts with two or more cameras; it flips between ids 0 and 1, persists the choice, and
     * fully reopens the camera so flash, size and orientation are applied for the new one.
     */
    private void virarCamera(){
        int nCameras = verificaNumerodeCameras();
        if (nCameras > 1){
            desativarCamera();
            if (cameraId == CAMERA_TRASEIRA){
                cameraId = CAMERA_FRONTAL;
            } else {
                cameraId = CAMERA_TRASEIRA;
            }
            gravarArquivo(montaArquivo(ARQUIVO_CAMERA), String.valueOf(cameraId));
            ativarCamera();
        }
    }

    /**
     * Builds the two takePicture callbacks once per activation; both refer to the activity's
     * fields, so they see whatever state tirarFoto and atualizaContador leave behind.
     */
    private void criaJPeg(){
        jpeg = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                // The name is the local time as yyyyMMdd_HHmmss plus ".jpg", so it has one-second
                // resolution.
                String nome = pegaDataHora();
                ContentResolver resolver;
                Uri imageUri;
                // Below Android 10 the JPEG is written as a plain file under caminhoFoto and
                // announced with a media-scan broadcast; from Android 10 a MediaStore row is
                // inserted under DCIM + pastaFotos and the bytes go through the content resolver.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // criaPasta also returns true when the folder already exists; a false result
                    // skips this photo but the chain below still continues.
                    if (criaPasta(caminhoFoto)) {
                        FileOutputStream fos = null;
                        try {
                            try {
                                fos = new FileOutputStream(caminhoFoto + nome);
                                fos.write(bytes);
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                            }
                            addPicToGallery(new File(caminhoFoto + nome));
                        } catch (IOException e) {
                            Toast.makeText(MainActivity.this, getString(R.string.lbl_erro_salvar), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.lbl_pasta_nao_encontrada), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        resolver = context.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, nome);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + pastaFotos);
                        imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                        // A null insert result writes nothing and shows no message, and the
                        // sequence continues.
                        if (imageUri != null) {
                            OutputStream fos = resolver.openOutputStream(imageUri);
                            try {
                                fos.write(bytes);
                                fos.flush();
                            } finally {
                                if (fos != null) {
                                    fos.close();
                                }
                            }
                        }
                    } catch (IOException e) {
                        Toast.makeText(MainActivity.this, getString(R.string.lbl_erro_salvar), Toast.LENGTH_SHORT).show();
                    }
                }
                // takePicture leaves the preview stopped, so it is restarted before the next shot;
                // a failure here is only logged.
                try {
                    camera.startPreview();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // The next shot is posted only here, after the current JPEG is handled, so the
                // interval is measured from the end of saving. Example with fotos 3: shots 1 and 2
                // find contador < 3 and post again, shot 3 finds 3 < 3 false and ends the
                // sequence.
                if (contador < fotos) {
                    // A shot saved across a stop and a new start leaves one chain, not two.
                    handler.removeCallbacks(MainActivity.this);
                    handler.postDelayed(MainActivity.this, delay);
                } else { //concluiu as fotos
                    // Completion path: clears the running flag, re-enables the buttons and clears
                    // the counter text.
                    Toast.makeText(MainActivity.this, getString(R.string.lbl_processo_concluido), Toast.LENGTH_SHORT).show();
                    tirandoFotos = false;
                    habilitaBotoes(true);
                    txtFoto.setText("");
                }
            }
        };

        // Fires at the moment of capture; in non-silent mode it is the only place the counter text
        // is refreshed.
        shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                atualizaContador();
            }
        };

    }

    /**
     * Runs from onShutter, or from run() before a silent shot. In continuous mode, while running,
     * fotos is kept one ahead of contador so the check contador < fotos in the jpeg callback never
     * ends the sequence; it ends only when tirarFoto is pressed again.
     */
    private void atualizaContador(){
        if (continuo){
            // Continuous mode shows only the count, for example "(5)"; a counted sequence shows
            // progress such as "5/10".
            txtFoto.setText("(" + contador + ")");
            if (tirandoFotos){
                fotos = contador + 1;
            }
        } else {
            txtFoto.setText(contador + "/" + fotos);
        }
    }

    /**
     * setData replaces the data passed to the Intent constructor, so the broadcast names the saved
     * file and the media scanner adds it to the gallery.
     */
    private void addPicToGallery(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        intent.setData(Uri.fromFile(file));
        sendBroadcast(intent);
    }

    /**
     * Same broadcast for a content Uri; here too setData replaces the constructor's data.
     */
    private void addPicToGallery(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, this.uri);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * FEATURE_CAMERA_ANY is true for a camera facing either way.
     */
    private boolean verificaCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Returns null and shows a message when the camera is busy or missing; callers see the null
     * later as a NullPointerException from camera methods.
     */
    private Camera getCameraInstance(int id){
        Camera c = null;
        try {
            c = Camera.open(id); // attempt to get a Camera instance
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
            Toast.makeText(this, getString(R.string.lbl_erro_camera), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Each getParametro falls back to its default on a non-number; continuo is true when its file
     * holds 0, so the default file content "1" means a counted sequence. som is parsed directly,
     * without that fallback. The string settings keep whatever text the file holds.
     */
    private void lerParametros(){
        try {
            cameraId = getParametro(ARQUIVO_CAMERA);
            fotos = getParametro(ARQUIVO_FOTOS);
            tempo = getParametro(ARQUIVO_TEMPO);
            primeira = getParametro(ARQUIVO_PRIMEIRA);
            grade = getParametro(ARQUIVO_GRADE);
            continuo = (getParametro(ARQUIVO_CONTINUO) == 0);

            som = Integer.parseInt(lerArquivo(montaArquivo(ARQUIVO_SOM)));

            flashT = lerArquivo(montaArquivo(ARQUIVO_FLASHT));
            flashF = lerArquivo(montaArquivo(ARQUIVO_FLASHF));

            traseira = lerArquivo(montaArquivo(ARQUIVO_TRASEIRA));
            frontal = lerArquivo(montaArquivo(ARQUIVO_FRONTAL));

        } catch (NullPointerException e){
            Toast.makeText(this, getString(R.string.lbl_sem_parametros), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the file (creating it with its default when missing) and parses it. Example: "5" gives
     * 5; a non-numeric or empty text throws NumberFormatException and getPadrao returns the
     * fallback.
     */
    private int getParametro(String parametro){
        int valor;
        try {
            valor = Integer.parseInt(lerArquivo(montaArquivo(parametro)));
        }catch (NumberFormatException e){
            valor = getPadrao(parametro);
        }
        return valor;
    }

    /**
     * Count and both delays fall back to 1, so a sequence always has at least one shot and at
     * least one second of delay; every other setting falls back to 0.
     */
    private int getPadrao(String parametro){
        int valor;
        switch (parametro){
            case ARQUIVO_FOTOS:
            case ARQUIVO_PRIMEIRA:
            case ARQUIVO_TEMPO:
                valor = 1;
                break;
            default:
                valor = 0;
                break;
        }
        return valor;
    }

    /**
     * Parses "WIDTHxHEIGHT" into the given Size and returns that same object. Example: "1920x1080"
     * sets 1920 and 1080; "0x0" or a non-number leaves the camera's current size. A string with no
     * second token throws NoSuchElementException, which reaches setParametros' RuntimeException
     * handler.
     */
    private Camera.Size buscaSize(Camera.Size tam, String resolucao){
        StringTokenizer st = new StringTokenizer(resolucao, "x");
        int w = 0;
        int h = 0;
        try {
            w = Integer.parseInt(st.nextToken());
            h = Integer.parseInt(st.nextToken());
        } catch (NumberFormatException e){

        }
        if (w > 0 && h > 0) {
            tam.width = w;
            tam.height = h;
        }
        return tam;
    }

    /**
     * Applies the saved settings to a freshly opened camera in order: flash, picture size, focus,
     * then a preview size of the same aspect class, then sizes the surface from that preview. A
     * rejected setParameters only shows a message and the remaining steps still run; a null camera
     * ends the activity.
     */
    private void setParametros(){
        Camera.Size tam = null;
        try {
            Camera.Parameters parametros = camera.getParameters();
            // Runs before the support check so an empty stored mode is already turned into
            // FLASH_MODE_OFF and the icon matches the stored mode.
            setarFlash();
            if (cameraId == CAMERA_TRASEIRA) {
                if (suportaFlash(flashT)) {
                    parametros.setFlashMode(flashT);
                }
            } else {
                if (suportaFlash(flashF)) {
                    parametros.setFlashMode(flashF);
                }
            }
            // Starts from the camera's current size so buscaSize has something to keep when the
            // saved string is "0x0" or invalid.
            tam = parametros.getPictureSize();
            if (cameraId == CAMERA_TRASEIRA) {
                tam = buscaSize(tam, traseira);
            } else if (cameraId == CAMERA_FRONTAL) {
                tam = buscaSize(tam, frontal);
            }
            parametros.setPictureSize(tam.width, tam.height);

            // Continuous-picture focus is preferred because it needs no autoFocus call between
            // shots; with neither mode supported the camera's own mode stays.
            List<String> listaFocos = parametros.getSupportedFocusModes();
            if (listaFocos.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                parametros.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (listaFocos.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
                parametros.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            try {
                camera.setParameters(parametros);
            } catch (RuntimeException e) {
                Toast.makeText(this, getString(R.string.lbl_nao_suportado), Toast.LENGTH_SHORT).show();
            }
            // From here tam holds a preview size, and setarSurfaceSize only uses its aspect class
            // to shape the surface.
            tam = setarPreviewSize(tam);
        } catch (NullPointerException e){
            e.printStackTrace();
            finish();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
        if (tam != null) {
            setarSurfaceSize(tam.width, tam.height);
        }
        // The grid and sound icons are refreshed here because they depend on values lerParametros
        // has just loaded.
        exibeGridLines();
        exibeIconeSom();
    }

    /**
     * Scans the whole supported focus list and returns true if FOCUS_MODE_AUTO is in it; any
     * failure reading parameters returns false.
     */
    private boolean suportaAuto(){
        boolean suporta = false;
        try {
            Camera.Parameters parametros = camera.getParameters();

            List<String> listaFocos = parametros.getSupportedFocusModes();
            suporta = false;
            for (int i = 0; i < listaFocos.size(); i++) {
                if (listaFocos.get(i).equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    suporta = true;
                }
            }
        } catch (RuntimeException e){
            e.printStackTrace();
        }
        return suporta;
    }

    /**
     * Shows the supported focus modes in one toast, each preceded by " - "; on failure the toast
     * shows only the label.
     */
    private void getFocosSuportados(){
        String foco = "";
        try {
            Camera.Parameters parametros = camera.getParameters();

            List<String> listaFocos = parametros.getSupportedFocusModes();
            for (int i = 0; i < listaFocos.size(); i++) {
                foco += " - " + listaFocos.get(i);
            }
        } catch (RuntimeException e){
            e.printStackTrace();
        }
        Toast.makeText(this, getString(R.string.lbl_foco) + foco, Toast.LENGTH_SHORT).show();
    }

    /**
     * Besides answering whether flash is a supported mode, it shows the flash button when the
     * camera lists flash modes and hides it when the list is null. When exactly one mode is
     * listed, that mode overwrites the current camera's stored flash string. Example: a list
     * holding only "off" makes flashT "off" for the back camera.
     */
    private boolean suportaFlash(String flash){
        boolean suporta = false;
        try {
            Camera.Parameters parametros = camera.getParameters();
            List<String> listaFlashes = parametros.getSupportedFlashModes();
            String suportados = "";
            if (listaFlashes != null) {
                fabFlash.setVisibility(View.VISIBLE);
                suporta = false;
                for (int i = 0; i < listaFlashes.size(); i++) {
                    String mode = listaFlashes.get(i);
                    if (mode.equals(flash)) {
                        suporta = true;
                    }
                    suportados += mode + " - ";
                }
                if (listaFlashes.size() == 1) {
                    if (cameraId == CAMERA_TRASEIRA) {
                        flashT = listaFlashes.get(0);
                    } else {
                        flashF = listaFlashes.get(0);
                    }
                }
            } else {
                fabFlash.setVisibility(View.INVISIBLE);
            }
        } catch (RuntimeException e){
            e.printStackTrace();
        }
        return suporta;
    }

    /**
     * Cycles the flash auto → on → off → auto; any other current mode is kept as it is. The icon
     * changes before the support check; when the next mode is unsupported, setarFlash restores the
     * icon from the stored mode and nothing is persisted.
     */
    private void ligarFlash(){
        try {
            Camera.Parameters parametros = camera.getParameters();
            String mode = parametros.getFlashMode();
            if (mode != null) {
                String proximo = "";
                fabFlash.setVisibility(View.VISIBLE);
                if (mode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
                    proximo = Camera.Parameters.FLASH_MODE_ON;
                    fabFlash.setImageResource(R.drawable.baseline_flash_on_white_24);
                } else if (mode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                    proximo = Camera.Parameters.FLASH_MODE_OFF;
                    fabFlash.setImageResource(R.drawable.baseline_flash_off_white_24);
                } else if (mode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    proximo = Camera.Parameters.FLASH_MODE_AUTO;
                    fabFlash.setImageResource(R.drawable.baseline_flash_auto_white_24);
                } else {
                    proximo = mode;
                }
                if (suportaFlash(proximo)) {
                    parametros.setFlashMode(proximo);
                    try {
                        camera.setParameters(parametros);
                    } catch (RuntimeException e) {
                        Toast.makeText(this, getString(R.string.lbl_nao_suportado), Toast.LENGTH_SHORT).show();
                    }
                    // Stored per camera so flipping cameras restores each one's own mode in
                    // setParametros.
                    if (cameraId == CAMERA_TRASEIRA) {
                        gravarArquivo(montaArquivo(ARQUIVO_FLASHT), proximo);
                        flashT = proximo;
                    } else {
                        gravarArquivo(montaArquivo(ARQUIVO_FLASHF), proximo);
                        flashF = proximo;
                    }
                } else {
                    setarFlash();
                }
            } else {
                fabFlash.setVisibility(View.INVISIBLE);
            }
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the flash icon from the current camera's stored mode; an empty value becomes
     * FLASH_MODE_OFF. A mode other than auto, on or off leaves the icon unchanged.
     */
    private void setarFlash(){
        String flash;
        if (cameraId == CAMERA_TRASEIRA){
            flash = flashT;
        } else {
            flash = flashF;
        }
        if (!flash.equals("")){
            if (flash.equals(Camera.Parameters.FLASH_MODE_AUTO)){
                fabFlash.setImageResource(R.drawable.baseline_flash_auto_white_24);
            } else if (flash.equals(Camera.Parameters.FLASH_MODE_ON)){
                fabFlash.setImageResource(R.drawable.baseline_flash_on_white_24);
            } else if (flash.equals(Camera.Parameters.FLASH_MODE_OFF)){
                fabFlash.setImageResource(R.drawable.baseline_flash_off_white_24);
            }
        } else {
            fabFlash.setImageResource(R.drawable.baseline_flash_off_white_24);
            if (cameraId == CAMERA_TRASEIRA) {
                flashT = Camera.Parameters.FLASH_MODE_OFF;
            } else {
                flashF = Camera.Parameters.FLASH_MODE_OFF;
            }
        }
    }

    /**
     * Entry of the startup permission chain: camera first, then, below Android 13, write storage,
     * then inicializaCamera. Each missing permission ends this call, and
     * onRequestPermissionsResult resumes the chain. The camera == null check keeps an already open
     * camera from being opened twice.
     */
    private void getPermissaoCamera(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, TIRAR_FOTO );
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if (camera == null){
                    inicializaCamera();
                }
            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACESSO_FOTO);
                } else {
                    if (camera == null) {
                        inicializaCamera();
                    }
                }
            }
        }
    }

    /**
     * Called before every settings read; it only issues the request and does not wait for it, so
     * the read goes on either way. From Android 13 nothing is requested.
     */
    private void getPermissaoLeitura(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            //nada
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, LER_PARAMETRO
                );
            }
        }
   }

    /**
     * From Android 13 the sequence toggles directly; below it, write permission is asked first and
     * GRAVAR_FOTO resumes tirarFoto when granted.
     */
    private void getPermissaoGravacao(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            tirarFoto();
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GRAVAR_FOTO
                );
            } else {
                tirarFoto();
            }
        }
    }

    /**
     * Each case continues the same step its request path was waiting on; an empty grantResults, as
     * when the request is cancelled, is treated as a denial. LER_PARAMETRO has no case, so its
     * result is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A granted camera permission continues the chain exactly like getPermissaoCamera
            // does, including the storage request below Android 13.
            case TIRAR_FOTO:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        if (camera == null){
                            inicializaCamera();
                        }
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACESSO_FOTO);
                        } else {
                            if (camera == null){
                                inicializaCamera();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, getString(R.string.lbl_permissao_camera_negada), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case GRAVAR_FOTO:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tirarFoto();
                } else {
                    Toast.makeText(this, getString(R.string.lbl_permissao_gravacao_negada), Toast.LENGTH_LONG).show();
                }
                return;
            }
            case ACESSO_FOTO:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (camera == null){
                        inicializaCamera();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.lbl_permissao_gravacao_negada), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Toggles the timed sequence. When already running, the pending shot is removed, and fotos is
     * set to contador so a shot still being saved ends the chain instead of posting another.
     */
    private void tirarFoto(){
        if (tirandoFotos){
            // Stop path: the buttons come back at once, and the JPEG callback, seeing contador
            // equal to fotos, runs its completion path when a shot is still in flight.
            habilitaBotoes(true);
            tirandoFotos = false;
            fotos = contador;
            handler.removeCallbacks(this);
            txtFoto.setText("");
        } else {
            habilitaBotoes(false);
            tirandoFotos = true;
            // Re-read from the file so a count bumped by continuous mode in an earlier run does
            // not carry over.
            fotos = getParametro(ARQUIVO_FOTOS);
            contador = 0;
            // Example with primeira 3 and tempo 10: the first shot fires 3 s after the press, and
            // each later one 10 s after the previous JPEG has been handled.
            delay = primeira * 1000;
            // A no-argument Handler uses the calling thread's Looper, here the main thread, so
            // run() and the UI updates it makes run on the main thread.
            handler = new Handler();
            handler.postDelayed(this, delay);
            delay = tempo * 1000;
        }
    }

    /**
     * Every button except fabFoto is toggled, because fabFoto stays active as the stop control;
     * its tint switches between two colours to mark a running sequence.
     */
    private void habilitaBotoes(boolean habilitar){
        fabGaleria.setEnabled(habilitar);
        fabConfig.setEnabled(habilitar);
        fabFlash.setEnabled(habilitar);
        fabTimer.setEnabled(habilitar);
        fabVirar.setEnabled(habilitar);
        fabGrade.setEnabled(habilitar);
        fabSom.setEnabled(habilitar);

        if (habilitar){
            fabFoto.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#00000000")));
        } else {
            fabFoto.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF99CC00")));
        }

    }

    /**
     * File.mkdir creates only the last path element, so the parent must already exist; the result
     * is true when the folder already existed or was created.
     */
    private boolean criaPasta(String caminho){
        boolean okPasta = true;
        // Cria um objeto file com o caminho da pasta a ser criada
        File pasta = new File(caminho);
        // Caso a pasta ainda não exista ela será criada
        if(!pasta.exists()){
            okPasta = pasta.mkdir();
        }
        return okPasta;
    }

    /**
     * The Calendar round-trip returns the same instant as new Date(), so the name is just the
     * current local time formatted, with ".jpg" appended.
     */
    private String pegaDataHora(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date data = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(data);

        String strDate = sdf.format(cal.getTime());
        return strDate + ".jpg";
    }

    /**
     * Lists the JPEG quality, the current picture size and every supported size in one message
     * dialog; the follow-up toast is shown even when reading the parameters fails.
     */
    private void configuracoes(){
        List<Camera.Size> tamanhos;
        Camera.Size tamanhoAtivo;
        int qualidade;
        String info = "";
        try {
            Camera.Parameters parametros = camera.getParameters();
            qualidade = parametros.getJpegQuality();
            tamanhoAtivo = parametros.getPictureSize();
            tamanhos = parametros.getSupportedPictureSizes();
            info += getString(R.string.lbl_qualidade) + qualidade + "\n";
            // Util.calculaResolucao's text is appended right after each "WIDTHxHEIGHT".
            info += getString(R.string.lbl_resolucao) + tamanhoAtivo.width + "x" + tamanhoAtivo.height + Util.calculaResolucao(tamanhoAtivo.width, tamanhoAtivo.height) + "\n";
            for (Camera.Size tamanho: tamanhos) {
                info += tamanho.width + "x" + tamanho.height + Util.calculaResolucao(tamanho.width, tamanho.height) + "\n";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.lbl_resolucoes));
            builder.setMessage(info);
            builder.setNeutralButton("OK", null);
            builder.show();
        }catch (RuntimeException e){
            e.printStackTrace();
        }
        Toast.makeText(this, getString(R.string.lbl_configurar_resolucao), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns one label per size in the same order as tamanhos, so a list position maps straight
     * back to its size; the active size's label is wrapped with "(" and the lbl_atual text.
     */
    private List<String> buscaResolucoes(List<Camera.Size> tamanhos, Camera.Size tamanhoAtivo){
        String resolucao = "";
        List<String> array = new ArrayList<String>();
        for (int i = 0; i < tamanhos.size(); i++) {
            Camera.Size tamanho = tamanhos.get(i);
            if ((tamanho.width == tamanhoAtivo.width) && (tamanho.height == tamanhoAtivo.height)){
                resolucao = "(" + tamanho.width + "x" + tamanho.height + Util.calculaResolucao(tamanho.width, tamanho.height) + getString(R.string.lbl_atual);
            } else {
                resolucao = tamanho.width + "x" + tamanho.height + Util.calculaResolucao(tamanho.width, tamanho.height);
            }
            array.add(resolucao);
        }

        return array;
    }

    /**
     * Offers only the sizes that pass limpaResolucoesPequenas, and passes the tapped size to
     * setarResolucao.
     */
    private void dialogResolucao(){
        Camera.Parameters parametros;
        List<Camera.Size> tamanhos;
        Camera.Size tamanhoAtivo;
        List<String> resolucoes;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            parametros = camera.getParameters();
            tamanhos = parametros.getSupportedPictureSizes();
            tamanhos = limpaResolucoesPequenas(tamanhos);
            tamanhoAtivo = parametros.getPictureSize();

            resolucoes = buscaResolucoes(tamanhos, tamanhoAtivo);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, resolucoes);

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.list_layout, null);
            ListView lista = view.findViewById(R.id.listResolucao);
            lista.setAdapter(dataAdapter);

            builder.setView(view);
            builder.setTitle(getString(R.string.lbl_resolucao));

            final AlertDialog dialog = builder.show();

            // A final copy is needed for the anonymous listener; its index order matches the
            // adapter because both come from the same filtered list.
            final List<Camera.Size> finalTamanhos = tamanhos;


            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                    setarResolucao(finalTamanhos.get(pos));
                    dialog.dismiss();
                }
            });
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds labels for the filtered preview sizes into a local list in the same format as
     * buscaResolucoes; a null camera throws NullPointerException, since nothing here catches it.
     */
    private void listarPreviews(){
        Camera.Parameters parametros = null;
        List<Camera.Size> tamanhos = null;
        String resolucao;

        parametros = camera.getParameters();
        tamanhos = parametros.getSupportedPreviewSizes();
        tamanhos = limpaResolucoesPequenas(tamanhos);
        List<String> resolucoes = new ArrayList<String>();
        for (int i = 0; i < tamanhos.size(); i++) {
            Camera.Size tamanho = tamanhos.get(i);
            resolucao = tamanho.width + "x" + tamanho.height + Util.calculaResolucao(tamanho.width, tamanho.height);
            resolucoes.add(resolucao);
        }
    }

    /**
     * Keeps a size only when it is wider than 600 and taller than 400 and Util.calculaResolucao
     * gives a non-empty text for it. Example: 320x240 is dropped by the size test before
     * calculaResolucao is called.
     */
    private List<Camera.Size> limpaResolucoesPequenas(List<Camera.Size> tamanhos){
        List<Camera.Size> novaLista = new ArrayList<Camera.Size>();
        for (int i = 0; i < tamanhos.size(); i++) {
            Camera.Size tamanho = tamanhos.get(i);
            if ((tamanho.width > 600) && (tamanho.height > 400)) {
                if(!Util.calculaResolucao(tamanho.width, tamanho.height).equals("")){
                    novaLista.add(tamanho);
                }
            }
        }
        return novaLista;
    }

    /**
     * Applies and stores the chosen size for the current camera, then releases and reopens the
     * camera so setParametros re-reads traseira or frontal and resizes the preview surface. The
     * reopen runs even when the parameters were rejected.
     */
    private void setarResolucao(Camera.Size resolucao){
        String res;
        try {
            Camera.Parameters parametros = camera.getParameters();
            parametros.setPictureSize(resolucao.width, resolucao.height);
            try {
                camera.setParameters(parametros);
            } catch (RuntimeException e) {
                Toast.makeText(this, getString(R.string.lbl_nao_suportado), Toast.LENGTH_SHORT).show();
            }
            setarPreviewSize(resolucao);
            res = resolucao.width + "x" + resolucao.height;
            if (cameraId == CAMERA_TRASEIRA){
                gravarArquivo(montaArquivo(ARQUIVO_TRASEIRA), res);
                traseira = res;
            } else {
                gravarArquivo(montaArquivo(ARQUIVO_FRONTAL), res);
                frontal = res;
            }
        } catch (RuntimeException e){
            Toast.makeText(this, getString(R.string.lbl_nao_suportado), Toast.LENGTH_SHORT).show();
        }
        desativarCamera();
        ativarCamera();
    }

    /**
     * Picks the first supported preview size whose Util.rateResolucao value equals the picture
     * size's and returns it; a size the camera rejects is skipped and the next is tried. With no
     * match it sets the first supported size, or the current one when the list is empty, and
     * returns the preview size read before any change.
     */
    private Camera.Size setarPreviewSize(Camera.Size resolucao){
        Camera.Parameters parametros = camera.getParameters();
        Camera.Size preview = parametros.getPreviewSize();
        List<Camera.Size> tamanhos = parametros.getSupportedPreviewSizes();
        for (Camera.Size tamanho: tamanhos) {
            if (Util.rateResolucao(resolucao.width, resolucao.height) == Util.rateResolucao(tamanho.width, tamanho.height)) {
                parametros.setPreviewSize(tamanho.width, tamanho.height);
                try {
                    camera.setParameters(parametros);
                    return tamanho;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        if (tamanhos.size() > 0){
            parametros.setPreviewSize(tamanhos.get(0).width, tamanhos.get(0).height);
        } else{
            parametros.setPreviewSize(preview.width, preview.height);
        }
        try {
            camera.setParameters(parametros);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return preview;
    }

    /**
     * Pickers range from 1 to 100; the count and continuous flag are re-read from their files,
     * while the two delays come from the fields. Only OK writes the four values; Cancel leaves
     * both fields and files as they were. The value listeners are empty.
     */
    private void configTimer(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_timer, null);
        //configura título do dialog
        builder.setTitle(getString(R.string.lbl_configuracoes));

        // Método que permite track dos valores.
        NumberPicker.OnValueChangeListener fotosListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            }
        };
        //pega na view o NumberPicker
        numberPickerFotos = view.findViewById(R.id.numberFotos);
        numberPickerFotos.setMinValue(1);
        numberPickerFotos.setMaxValue(100);
        numberPickerFotos.setOnValueChangedListener(fotosListener);

        NumberPicker.OnValueChangeListener primeiraListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            }
        };

        numberPickerPrimeira = view.findViewById(R.id.numberPrimeira);
        numberPickerPrimeira.setMinValue(1);
        numberPickerPrimeira.setMaxValue(100);
        numberPickerPrimeira.setOnValueChangedListener(primeiraListener);

        NumberPicker.OnValueChangeListener tempoListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            }
        };

        numberPickerTempo = view.findViewById(R.id.numberTempo);
        numberPickerTempo.setMinValue(1);
        numberPickerTempo.setMaxValue(100);
        numberPickerTempo.setOnValueChangedListener(tempoListener);

        fotos = getParametro(ARQUIVO_FOTOS);
        numberPickerFotos.setValue(fotos);
        numberPickerPrimeira.setValue(primeira);
        numberPickerTempo.setValue(tempo);
        // Stored inverted: file value 0 means continuous, so isChecked true is saved as 0 below.
        continuo = (getParametro(ARQUIVO_CONTINUO) == 0);

        chkContinuo = view.findViewById(R.id.chkContinuo);
        chkContinuo.setChecked(continuo);

        // In continuous mode the count is not used, so its picker is disabled.
        numberPickerFotos.setEnabled(!chkContinuo.isChecked());

        //configura the view no AlertDialog
        builder.setView(view);

        // coloca o botao Set/OK
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        fotos = numberPickerFotos.getValue();
                        primeira = numberPickerPrimeira.getValue();
                        tempo = numberPickerTempo.getValue();

                        gravarArquivo(montaArquivo(ARQUIVO_FOTOS), String.valueOf(fotos));
                        gravarArquivo(montaArquivo(ARQUIVO_PRIMEIRA), String.valueOf(primeira));
                        gravarArquivo(montaArquivo(ARQUIVO_TEMPO), String.valueOf(tempo));

                        if (chkContinuo.isChecked()){
                            gravarArquivo(montaArquivo(ARQUIVO_CONTINUO), String.valueOf(0));
                        } else {
                            gravarArquivo(montaArquivo(ARQUIVO_CONTINUO), String.valueOf(1));
                        }
                        continuo = chkContinuo.isChecked();

                    }
                }
        );

        //botão Cancel
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    /**
     * Reads chkContinuo and numberPickerFotos, which configTimer sets, so it can only work once
     * the timer dialog has been built.
     */
    public void onCheckboxClicked(View view) {
        numberPickerFotos.setEnabled(!chkContinuo.isChecked());
    }

    /**
     * onPause has already removed the pending shot and released the camera.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the handler here matters because onPause already removed its pending callback.
        handler = null;
        try {
            if (camera != null) {
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the camera for other apps and holds a running sequence's next shot; onResume
     * reopens the camera and carries the sequence on.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (tirandoFotos) {
                handler.removeCallbacks(this);
            }
            if (camera != null) {
                desativarCamera();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only a camera that was started before (jpeg is set) and released in onPause is reopened;
     * before the permission is granted the camera stays closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // jpeg is set only by ativarCamera, so this condition means the camera ran before and
        // onPause released it.
        if (camera == null && jpeg != null) {
            ativarCamera();
            if (tirandoFotos) {
                // delay already holds tempo * 1000 here, so the next shot waits a full interval
                // after returning.
                handler.postDelayed(this, delay);
            }
        }
    }

    /**
     * Also called directly by ativarCamera; orientation must be set before the preview starts. A
     * null camera lands in the NullPointerException branch and shows a message.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            setCameraDisplayOrientation(MainActivity.this, cameraId, camera);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e){
            e.printStackTrace();
        } catch (NullPointerException e){
            Toast.makeText(this, getString(R.string.lbl_erro_camera) + e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (RuntimeException e){
            Toast.makeText(this, R.string.lbl_erro_iniciar_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The preview is stopped before the display is attached again; a missing surface makes the
     * method return without touching the camera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2){

        if (surfaceHolder.getSurface() == null) {
            return;
        }
        try {
            try {
                camera.stopPreview();
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (RuntimeException e){
            Toast.makeText(this, R.string.lbl_erro_iniciar_camera, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only stops the preview; releasing the camera is left to onPause through desativarCamera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
            if (camera != null) {
                camera.stopPreview();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            contador++;
            if (camera != null) {
                if (som == SOM_ON) {
                    camera.takePicture(shutterCallback, null, jpeg);
                } else {
                    // Passing a null shutter callback drops the shutter sound; the counter is
                    // then updated here because atualizaContador would otherwise only run from
                    // onShutter.
                    atualizaContador();
                    camera.takePicture(null, null, jpeg);
                }
            }
        } catch (NullPointerException e){
            Toast.makeText(this, getString(R.string.lbl_erro_iniciar_camera), Toast.LENGTH_SHORT).show();
            finish();
        } catch (RuntimeException e){
            Toast.makeText(this, getString(R.string.lbl_erro_iniciar_camera) + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Sets both the preview rotation and the JPEG rotation from the sensor orientation and the
     * display rotation. Example: a back camera with sensor orientation 90 at rotation 0 gives (90
     * - 0 + 360) % 360 = 90. A front camera with 270 at rotation 0 gives 270, then (360 - 270) %
     * 360 = 90 for the preview.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {

        try {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int rotation = display.getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    orientacao = ORIENTACAO_H;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    orientacao = ORIENTACAO_V;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    orientacao = ORIENTACAO_H;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    orientacao = ORIENTACAO_V;
                    break;
            }
            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing...
                result = (info.orientation - degrees + 360) % 360;
            }
            try {
                camera.setDisplayOrientation(result);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            Camera.Parameters parameters = camera.getParameters();
            //configura a rotação da foto
            if (cameraId == CAMERA_TRASEIRA) {
                parameters.setRotation(result);
            } else if (cameraId == CAMERA_FRONTAL) {
                if (result == 90) {
                    result = 270;
                }
                parameters.setRotation(result);
            }
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    /**
     * Creates a missing file with its default first, then reads the whole file, sizing the buffer
     * from available(), and returns it as a String. Example: on first launch "fotos" is missing,
     * verificaArquivo writes "1", and "1" is returned. When the file cannot be opened or read, the
     * default from retornaValorArquivo is returned instead.
     */
    private String lerArquivo (File arquivo){
        String conteudo = "";
        getPermissaoLeitura();
        try {
            verificaArquivo(arquivo);
            InputStream inputStream = new FileInputStream(arquivo);
            byte [] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            conteudo = new String(buffer);
            inputStream.close();
            return conteudo;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e){
            Toast.makeText(this, getString(R.string.lbl_erro_leitura), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        return retornaValorArquivo(arquivo);
    }

  /**
   * Plain concatenation, so the current caminhoParametros decides which folder is used, including
   * after gravarArquivo has switched it.
   */
  private File montaArquivo(String nome){
        return new File(caminhoParametros + nome);
   }

   /**
    * Writes the default only when the file is missing, so existing user values are never
    * overwritten here.
    */
   private void verificaArquivo(File arquivo){
        if (!arquivo.exists()){
            String valor = retornaValorArquivo(arquivo);
            gravarArquivo(arquivo, valor);
        }
   }

    /**
     * Matches the file name ignoring case. Defaults: camera 0 (back), fotos, primeira and tempo 1,
     * flash empty, sizes "0x0", grade 0 (visible), som 0 (on), continuo 1 (counted). Any other
     * name gives "0".
     */
    private String retornaValorArquivo(File arquivo){
        String valor = "0";
        String nome = arquivo.getName();
        if (nome.equalsIgnoreCase(ARQUIVO_CAMERA)) {
            valor = "0";
        } else if (nome.equalsIgnoreCase(ARQUIVO_FOTOS) || nome.equalsIgnoreCase(ARQUIVO_PRIMEIRA)
        || nome.equalsIgnoreCase(ARQUIVO_TEMPO)){
            valor = "1";
        } else if (nome.equalsIgnoreCase(ARQUIVO_FLASHT) || nome.equalsIgnoreCase(ARQUIVO_FLASHF)){
            valor = "";
        } else if (nome.equalsIgnoreCase(ARQUIVO_FRONTAL) || nome.equalsIgnoreCase(ARQUIVO_TRASEIRA)){
            valor = "0x0";
        } else if (nome.equalsIgnoreCase(ARQUIVO_GRADE) || nome.equalsIgnoreCase(ARQUIVO_SOM) ){
            valor = "0";
        } else if (nome.equalsIgnoreCase(ARQUIVO_CONTINUO)){
            valor = "1";
        }
        return valor;
    }

    /**
     * Overwrites the file with the value written one char at a time; write(int) keeps only the low
     * byte, which is enough for digits, "x" and flash mode names. On FileNotFoundException this
     * value is not written, but caminhoParametros moves under caminhoFoto and both folders are
     * created, so later writes go there.
     */
    private void gravarArquivo(File arquivo, String valor){
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(arquivo);
            for (int i = 0; i < valor.length(); i++) {
                outputStream.write(valor.charAt(i));
            }
            outputStream.close();
        } catch (FileNotFoundException e) {
            caminhoParametros = caminhoFoto + pastaParametros;
            criaPasta(caminhoFoto);
            criaPasta(caminhoParametros);
            e.printStackTrace();
        } catch (IOException e){
            Toast.makeText(this, getString(R.string.lbl_erro_gravacao), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Fits the preview surface to the screen's short side, with the long side taken from the
     * aspect class. Example with 16:9 and a 1080-pixel short side: 1080/9*16 = 1920. Integer
     * division first truncates, so 1000/3*4 gives 1332 rather than 1333. An unknown class leaves
     * the height at 0.
     */
    private void setarSurfaceSize(int width, int height){
        int imageWidth = 0;
        int imageHeight = 0;
        // Re-reads the screen size each time, so a rotation between activations is taken into
        // account.
        larguraTela();
        int orientacao;
        int rate = Util.rateResolucao(width, height);
        // The shorter screen side is always the base; landscape swaps the two values in
        // setFixedSize. Example: a 2340x1080 screen with a 4:3 preview gives 1080 and 1440, set as
        // 1440x1080.
        if (tela_width < tela_height){
            orientacao = ORIENTACAO_V;
            imageWidth = tela_width;
        } else {
            orientacao = ORIENTACAO_H;
            imageWidth = tela_height;
        }

        switch (rate){
            case Util.RATE_4X3:
                imageHeight = (imageWidth / 3) * 4;
                break;
            case Util.RATE_16X9:
                imageHeight = (imageWidth / 9) * 16;
                break;
            case Util.RATE_1X1:
                imageHeight = imageWidth;
                break;
            case Util.RATE_15X9:
                imageHeight = (imageWidth / 9) * 15;
                break;
        }
        if (orientacao == ORIENTACAO_V) {
            surfaceView.getHolder().setFixedSize(imageWidth, imageHeight);
        } else {
            surfaceView.getHolder().setFixedSize(imageHeight, imageWidth);
        }

    }

    /**
     * Reads the default display's size through the deprecated Display.getSize.
     */
    private void larguraTela(){
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.tela_width = size.x;
        this.tela_height = size.y;
    }

    /**
     * Back is ignored while a sequence runs, so the user has to stop it with fabFoto before
     * leaving.
     */
    @Override
    public void onBackPressed() {
        if (!tirandoFotos) {
            super.onBackPressed();
        }
    }
}
