/*
 * Loads photos into Bitmaps sized for display and turned upright, and converts between EXIF
 * orientation codes, screen rotation and degrees. Files on a path are decoded directly, with
 * geraSample subsampling through calculaSampleSize. On Android Q and later, a photo with no path
 * is read twice through a ContentResolver in geraSampleQ: once for pixels, which dimensionaFoto
 * shrinks, and once for the EXIF tag, which pegaOrientacao turns into a rotation Matrix.
 * ajustaFoto, diminuiFoto and dimensionaFoto scale an image against a target size, measuring the
 * longer side when paisagem is 0 and the shorter side otherwise. Every method is static and no
 * state is kept between calls.
 */
package com.dorlatro.cameratimelapse.Util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import androidx.exifinterface.media.ExifInterface;

import com.dorlatro.cameratimelapse.Fotos;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Declared abstract only as a holder of static helpers; it has no instance members.
 */
public abstract class AjustaFoto {

    /**
     * Decodes the full file, rotates it per its EXIF orientation, then divides both sides by one
     * integer divisor, which is the chosen side divided by vezes: the longer side when paisagem is
     * 0, otherwise the shorter. For a rotated 4000x3000 image and vezes 800, portrait gives
     * divisor 5 and 800x600, while landscape gives divisor 3 and 1333x1000. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap ajustaFoto(String pathFoto, int vezes, int paisagem) {
        int width = 0;
        int height = 0;
        Bitmap resized;
        Matrix matrix = new Matrix();
        Bitmap photo = null;

        try {
            photo = BitmapFactory.decodeFile(pathFoto);
            if (photo == null) {
                Log.d("Bitmap", "Bitmap = Null");
            } else {
                width = photo.getWidth();
                height = photo.getHeight();
                // A fresh identity matrix is set before the EXIF read, so if ExifInterface throws,
                // the photo still continues below, unrotated, at its decoded size.
                matrix = new Matrix();
                ExifInterface exif = new ExifInterface(pathFoto);
                // Getting the 'orientation' value to ExifInterface()
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                // Only the three pure rotations are applied; mirrored or transposed orientation
                // values fall to the default and leave the image as decoded. The same mapping is
                // repeated in geraSample and pegaOrientacao.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    default:
                        matrix.postRotate(0);
                        break;
                }
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException ioe) {
            ioe.getMessage();
        }

        if (photo != null) {
            // Copies the whole decoded bitmap through the matrix with filtering; after a 90 or 270
            // degree turn the width and height are swapped, which is why the sizes below are read
            // from resized and not from photo.
            resized = Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
            int wFoto = resized.getWidth();
            int hFoto = resized.getHeight();
            int divisor;
            // If the chosen side is shorter than vezes, or vezes is 0, the divisor becomes 0 or
            // the division throws; any resulting ArithmeticException lands in the catch, which
            // keeps the rotated size unscaled.
            try  {
                if (paisagem == 0) { //modo RETRATO
                    if (wFoto >= hFoto) {
                        divisor = (wFoto / vezes);
                    } else {
                        divisor = (hFoto / vezes);
                    }
                } else {    //modo paisagem
                    if (wFoto <= hFoto) {
                        divisor = (wFoto / vezes);
                    } else {
                        divisor = (hFoto / vezes);
                    }
                }

                // Both sides use the same truncated divisor, so the ratio is only roughly kept and
                // the chosen side ends at or above vezes, e.g. 3100 with vezes 1000 gives divisor
                // 3 and 1033.
                wFoto = (wFoto / divisor);
                hFoto = (hFoto / divisor);

            } catch (Exception e) {
                e.printStackTrace();

                wFoto = resized.getWidth();
                hFoto = resized.getHeight();
            }

            return Bitmap.createScaledBitmap(resized, wFoto, hFoto, true);
        } else {
            Log.d("Bitmap 2", "Bitmap = Null");
        }
        return null;
    }

    /**
     * Chooses between a content-Uri load and a file-path load. On Q and later, a photo whose
     * caminho is null is read via its Uri; otherwise caminho and nome are joined as a plain
     * string, so caminho must already end with a separator. size is the display area handed to the
     * sampling code.
     */
    public static Bitmap carregaImagem(Fotos foto, Point size, ContentResolver resolver) {
        Bitmap photo;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (foto.getCaminho() == null) {
                photo = geraSampleQ(foto, size, resolver);
            } else {
                String pathFoto = foto.getCaminho() + foto.getNome();
                photo = geraSample(pathFoto, size);
            }
        } else {
            String pathFoto = foto.getCaminho() + foto.getNome();
            photo = geraSample(pathFoto, size);
        }

        return photo;
    }

    /**
     * Decodes a file at reduced resolution, using the subsampling factor from calculaSampleSize,
     * then rotates the decoded pixels per the file's EXIF orientation; returns null if decoding
     * fails. Because sampling happens before rotation, the factor is chosen from the stored,
     * unrotated dimensions.
     */
    public static Bitmap geraSample(String path, Point size) {
        int width = 0;
        int height = 0;
        Matrix matrix = new Matrix();
        Bitmap photo = null;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This call reads only the header bounds of the same file; the real pixel decode
            // happens on the next line.
            options.inSampleSize = calculaSampleSize(path, size, null);
            photo = BitmapFactory.decodeFile(path, options);
            if (photo == null) {
                Log.d("Bitmap", "Bitmap = Null");
            } else {
                width = photo.getWidth();
                height = photo.getHeight();
                matrix = new Matrix();

                Log.i("SAMPLE: ", "*****************************************************************");
                Log.i("SAMPLE: ", "Largura Foto: " + height);
                Log.i("SAMPLE: ", "Altura Foto: " + width);
                Log.i("SAMPLE: ", "*****************************************************************");

                // EXIF is read again from the file path because a decoded Bitmap carries no
                // orientation tag.
                ExifInterface exif = new ExifInterface(path);
                // Getting the 'orientation' value to ExifInterface()
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                Log.i("geraSample: ", "*****************************************************************");
                Log.i("geraSample: ", "orientation: " + orientation);
                Log.i("geraSample: ", "*****************************************************************");

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    default:
                        matrix.postRotate(0);
                        break;
                }
            }
        } catch (FileNotFoundException e) {
            e.getMessage();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (photo != null) {
            // An IOException from ExifInterface leaves the identity matrix, so the sampled photo
            // is then returned unrotated.
            return Bitmap.createBitmap(photo, 0, 0, width, height, matrix, true);
        } else {
            return null;
        }
    }

    /**
     * Computes inSampleSize as the image's longer side divided by the longer side of size, at
     * least 1. Example: a 4000x3000 file and size 1080x1920 give 4000/1920 = 2. A zero-sized
     * target makes the division throw, and the result is 1. Despite its name, menorFoto holds the
     * larger of size.x and size.y.
     */
    private static int calculaSampleSize(String path, Point size, InputStream stream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory
        // is allocated.
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        } else {
            if (stream != null) {
                BitmapFactory.decodeStream(stream, null, options);
            }
        }

        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize;
        int maiorFoto = width;
        if (height > width) {
            maiorFoto = height;
        }
        int menorFoto = size.x;
        if (size.y > size.x) {
            menorFoto = size.y;
        }
        try {
            inSampleSize = maiorFoto / menorFoto;
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        } catch (ArithmeticException e) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    /**
     * Works from the dimensions stored on the Fotos record as strings, which Integer.parseInt must
     * accept; a NumberFormatException is not caught here. Divides the shorter photo side by the
     * shorter screen side, so 3000x4000 on 1080x1920 gives 3000/1080 = 2, raised to 1 for smaller
     * photos or a zero screen side.
     */
    private static int calculaSampleSize(Fotos foto, Point size) {
        int wFoto = Integer.parseInt(foto.getLargura());
        int hFoto = Integer.parseInt(foto.getAltura());

        int menorTela = Math.min(size.x, size.y);
        int menorFoto = Math.min(wFoto , hFoto);

        int inSampleSize;
        try {
            inSampleSize = menorFoto / menorTela;
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        } catch (ArithmeticException e) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

    /**
     * Loads a photo through its content Uri on Android Q and later, returning null on older
     * versions or when a stream cannot be opened or decoded. The target is 80% of the screen's
     * shorter side (1080 gives 864), and dimensionaFoto in landscape mode makes the image's
     * shorter side that long, when some side exceeds it, before the EXIF rotation is applied.
     */
    public static Bitmap geraSampleQ(Fotos foto,  Point size, ContentResolver resolver) {

        Matrix matrix = new Matrix();
        Bitmap bitmap = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int ladoMenorTela = Math.min(size.x, size.y);

            try {
                Log.i("geraSampleQ: ", "*****************************************************************");
                Log.i("geraSampleQ: ", "ladoMenorTela: " + ladoMenorTela);
                float ladoFloat = ladoMenorTela * 0.80f;
                int ladoMenorReduzido = (int)ladoFloat;
                Log.i("geraSampleQ: ", "*****************************************************************");
                Log.i("geraSampleQ: ", "ladoMenorTela: " + ladoMenorReduzido);
                Log.i("geraSampleQ: ", "ladoFloat: " + ladoFloat);
                Log.i("geraSampleQ: ", "*****************************************************************");

                // Two streams are opened because decodeStream consumes the first; the second,
                // fresh stream lets ExifInterface read the orientation from the start of the data.
                try (InputStream stream = resolver.openInputStream(foto.getUri())) {
                    bitmap = BitmapFactory.decodeStream(stream);
                }
                // If decoding returned null, dimensionaFoto's catch returns that same null, which
                // then reaches the Bitmap Null branch below.
                bitmap = AjustaFoto.dimensionaFoto(bitmap, ladoMenorReduzido, 1);
                try (InputStream stream = resolver.openInputStream(foto.getUri())) {
                    matrix = pegaOrientacao(stream);
                }

            } catch (IOException e) {
                Log.i("geraSampleQ: ", "********************************[ IOException ]*********************************");
                bitmap = null;
            }

            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                Log.i("geraSampleQ: ", "*****************************************************************");
                Log.i("geraSampleQ: ", "Largura Foto: " + width);
                Log.i("geraSampleQ: ", "Altura Foto: " + height);
                Log.i("geraSampleQ: ", "*****************************************************************");

                // wFoto and hFoto hold the longer and shorter sides; both branches below
                // reassemble them into the bitmap's own width and height, so the whole bitmap is
                // copied and turned by the EXIF matrix.
                int wFoto = Math.max(width , height);
                int hFoto = Math.min(width, height);

                Log.i("geraSampleQ: ", "*****************************************************************");
                Log.i("geraSampleQ: ", "ladoMaiorBitmap: " + wFoto);
                Log.i("geraSampleQ: ", "ladoMenorBitmap: " + hFoto);
                Log.i("geraSampleQ: ", "*****************************************************************");

                if (width > height) {
                    return Bitmap.createBitmap(bitmap, 0, 0, wFoto, hFoto, matrix, true);
                } else {
                    return Bitmap.createBitmap(bitmap, 0, 0, hFoto, wFoto, matrix, true);
                }

            } else {
                Log.i("geraSampleQ: ", "********************************[ Bitmap Null ]*********************************");
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a rotation Matrix from the EXIF orientation read off the stream; a null stream or a
     * read failure leaves orientation at 0, which the switch treats as no rotation. The stream is
     * not closed here; the caller's try-with-resources owns it.
     */
    private static Matrix pegaOrientacao(InputStream stream) {
        int orientation = 0;
        Matrix matrix = new Matrix();

        Log.i("geraSampleQ: ", "*********************************[ pegaExif ]********************************");

        if (stream != null) {
            try {
                ExifInterface exif = new ExifInterface(stream);
                // Getting the 'orientation' value to ExifInterface()
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        Log.i("geraSampleQ: ", "*****************************************************************");
        Log.i("geraSampleQ: ", "orientation: " + orientation);
        Log.i("geraSampleQ: ", "*****************************************************************");

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                matrix.postRotate(0);
                break;
        }

        return matrix;
    }

    /**
     * Computes sample dimensions without decoding, from width and height strings, and returns a
     * Size with the longer side first. When the photo's shorter side exceeds the screen's shorter
     * side, it is set to the screen's and the longer side is divided by the same ratio. Example:
     * 4000x3000 on a 1500x2500 screen gives ratio 2.0 and Size(2000, 1500). Otherwise the photo's
     * own sides come back unchanged.
     */
    public static Size tamanhoSample(String wFotoS, String hFotoS, Point point) {

        int wFoto = Integer.parseInt(wFotoS);
        int hFoto = Integer.parseInt(hFotoS);
        int ladoMenorSample;
        int ladoMaiorSample;
        Size size;

        Log.i("SAMPLE Q: ", "*****************************************************************");
        Log.i("SAMPLE Q: ", "Largura Foto: " + wFotoS);
        Log.i("SAMPLE Q: ", "Altura Foto: " + hFotoS);

        int ladoMenorTela = Math.min(point.x, point.y);
        int ladoMenorFoto = Math.min(wFoto , hFoto);
        int ladoMaiorFoto = Math.max(wFoto, hFoto);

        Log.i("SAMPLE Q: ", "Lado menor Tela: " + ladoMenorTela);
        Log.i("SAMPLE Q: ", "*****************************************************************");

        if (ladoMenorFoto > ladoMenorTela) {

            float razao = (float) ladoMenorFoto / (float) ladoMenorTela;

            ladoMenorSample = ladoMenorTela;
            ladoMaiorSample = (int)(ladoMaiorFoto / razao);

            Log.i("SAMPLE Q: ", "*****************************************************************");
            Log.i("SAMPLE Q: ", "razao: " + razao);
            Log.i("SAMPLE Q: ", "ladoMenorSample: " + ladoMenorSample);
            Log.i("SAMPLE Q: ", "ladoMaiorSample: " + ladoMaiorSample);
            Log.i("SAMPLE Q: ", "*****************************************************************");

            size = new Size(ladoMaiorSample, ladoMenorSample);

            Log.i("SAMPLE Q: ", "**************************( FOTO MAIOR )*************************");
            Log.i("SAMPLE Q: ", "*****************************************************************");
        } else {

            ladoMenorSample = ladoMenorFoto;
            ladoMaiorSample = ladoMaiorFoto;
            size = new Size(ladoMaiorSample, ladoMenorSample);

            Log.i("SAMPLE Q: ", "**************************( FOTO MENOR )*************************");
            Log.i("SAMPLE Q: ", "*****************************************************************");
        }

        return size;
    }

    /**
     * Scales by an integer factor derived from fator: it first becomes the chosen side divided by
     * fator (the longer side for paisagem 0, the shorter otherwise), and then both sides are
     * divided by that result. For 4000x3000 and fator 800 in portrait, fator becomes 5 and the
     * result is 800x600. An image with both sides at or under fator is returned as is. The input
     * is also returned when an exception reaches the outer catch, such as a null bitmap or a null
     * fator on unboxing.
     */
    public static Bitmap diminuiFoto(Bitmap bitmap, Integer fator, int paisagem) {
        Bitmap reduzida;

        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Log.i("diminuiFoto: ", "*****************************************************************");
            Log.i("diminuiFoto: ", "w: " + w);
            Log.i("diminuiFoto: ", "h: " + h);
            Log.i("diminuiFoto: ", "*****************************************************************");

            if (w > fator || h > fator) {
                if (paisagem == 0) { //modo RETRATO
                    if (w >= h) {
                        fator = (w / fator);
                    } else {
                        fator = (h / fator);
                    }
                } else {    //modo paisagem
                    if (w <= h) {
                        fator = (w / fator);
                    } else {
                        fator = (h / fator);
                    }
                }

                // In landscape mode the shorter side can be below the original fator, e.g.
                // 4000x500 with fator 800 gives a new fator of 0. The catch then leaves w and h at
                // full size, so the scaled copy keeps the original dimensions.
                try {
                    w = (w / fator);
                    h = (h / fator);
                } catch (ArithmeticException e) {
                    e.printStackTrace();
                }

                reduzida = Bitmap.createScaledBitmap(bitmap, w, h, true);

                Log.i("diminuiFoto: ", "*****************************************************************");
                Log.i("diminuiFoto: ", "w Reduzido: " + w);
                Log.i("diminuiFoto: ", "h Reduzido: " + h);
                Log.i("diminuiFoto: ", "*****************************************************************");
            } else {
                return bitmap;
            }

        } catch (Exception e) {
            return bitmap;
        }

        return reduzida;
    }

    /**
     * Scales with the aspect ratio kept, so that one side equals tamanhoMaxim: the longer side
     * when paisagem is 0, the shorter otherwise; the other side is computed in integer arithmetic.
     * For 4000x3000 and 800, portrait gives 800x600 and landscape gives 1066x800. Applies only
     * when some side exceeds tamanhoMaxim; any exception, such as a null bitmap, returns the
     * input.
     */
    public static Bitmap dimensionaFoto(Bitmap bitmap, Integer tamanhoMaxim, int paisagem) {
        Bitmap reduzida;

        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Log.i("dimensionarFoto: ", "*****************************************************************");
            Log.i("dimensionarFoto: ", "w: " + w);
            Log.i("dimensionarFoto: ", "h: " + h);
            Log.i("dimensionarFoto: ", "*****************************************************************");

            int newW;
            int newH;

            if (w > tamanhoMaxim || h > tamanhoMaxim) {
                if (paisagem == 0) {
                    if (w >= h) {
                        newW = tamanhoMaxim;
                        newH = (tamanhoMaxim * h) / w;
                    } else {
                        newW = (tamanhoMaxim * w) / h;
                        newH = tamanhoMaxim;
                    }
                } else {
                    if (w <= h) {
                        newW = tamanhoMaxim;
                        newH = (tamanhoMaxim * h) / w;
                    } else {
                        newW = (tamanhoMaxim * w) / h;
                        newH = tamanhoMaxim;
                    }
                }

                reduzida = Bitmap.createScaledBitmap(bitmap, newW, newH, true);

                Log.i("dimensionarFoto: ", "*****************************************************************");
                Log.i("dimensionarFoto: ", "w Reduzido: " + newW);
                Log.i("dimensionarFoto: ", "h Reduzido: " + newH);
                Log.i("dimensionarFoto: ", "*****************************************************************");
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }

        return reduzida;
    }

    //from screen_orientation -> get the right orientation of the SCREEN
    public static int getScreenRotation(Activity activity){
        // Maps the display rotation to the matching EXIF orientation constant rather than to
        // degrees, so the result is comparable with TAG_ORIENTATION readings.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        // A rotation value outside the four cases leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // an unrotated screen yields ORIENTATION_UNDEFINED
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;

        switch (degrees) {
            case 90:
                orientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                orientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                orientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
        }

        return orientation;
    }

    // rotation of the image in degrees, from its EXIF data or else from the MediaStore
    public static int getImageRotation(Context mContext, Uri imageUri){
        // The tag is read with 0 as the default, the same value as ORIENTATION_UNDEFINED, so a
        // missing tag, like an IOException, falls back to the MediaStore lookup. ExifInterface
        // gets the Uri's path part as a file path, and a Uri with no path returns 0.
        try {
            if (imageUri.getPath() != null) {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

                if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
                    return getRotationFromMediaStore(mContext, imageUri);
                } else {
                    return exifToDegrees(orientation);
                }
            }
        } catch (IOException e) {
            return getRotationFromMediaStore(mContext, imageUri);
        }
        return 0;
    }

    public static int getRotationFromMediaStore(Context context, Uri imageUri) {
        // Below Android Q the method returns 0 without querying the provider.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            return 0;

        String[] columnsArray = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = context.getContentResolver().query(imageUri, columnsArray, null, null, null);

        if (cursor == null)
            return 0;

        // A Uri with no row gives 0.
        int orientation = 0;
        if (cursor.moveToFirst()) {
            // Reads the ORIENTATION column, which MediaStore stores in degrees, from the first row
            // through its column index.
            orientation = cursor.getInt(cursor.getColumnIndex(columnsArray[1]));
        }

        cursor.close();
        return orientation;
    }

    /**
     * Mirrored, transposed and undefined orientations all map to 0 degrees.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }

        return 0;
    }
}
