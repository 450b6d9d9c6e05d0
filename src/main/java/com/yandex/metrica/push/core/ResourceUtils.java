package com.yandex.metrica.push.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Класс, который отвечает за работу с ресурсами
 */
@SuppressWarnings({"deprecation"})
public final class ResourceUtils {

    /**
     * Возвращает id ресурса.
     *
     * @param context      контекст
     * @param iconResource название ресурса. Может быть переданно как строковый идентификатор или как id из R.drawable.*
     * @return id ресурса или null если не удалось его полуить
     **/
    public static /* Nullable */ Integer getResourceId(Context context, /* Nullable */ String iconResource) {
        // The value is treated first as a numeric resource id, then as a drawable name, then as a
        // mipmap name.
        Integer id = null;
        if (iconResource != null) {
            try {
                // Попытка загрузить по идентификатору
                id = Integer.parseInt(iconResource);
                // A number that does not resolve to a drawable gives null; name lookup is not
                // tried.
                if (getDrawable(context, id) == null) {
                    // Если такого ресурса нет, то нужно считать что идентификатор был строковым
                    id = null;
                }
            } catch (NumberFormatException ignored) {
                // Проверяем наличие такой иконки в drawable.
                id = getResourceIdentifier(context, iconResource, "drawable");
                if (id == 0) {
                    // Ищем в mipmap.
                    id = getResourceIdentifier(context, iconResource, "mipmap");
                }
            }
        }
        // getIdentifier returns 0 when nothing is found, so 0 is returned as null.
        return (id != null && id != 0) ? id : null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawable(Context context, Integer id) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getResources().getDrawable(id, null);
            } else {
                drawable = context.getResources().getDrawable(id);
            }
        } catch (Resources.NotFoundException ignored) {
        }
        return drawable;
    }

    public static int getResourceIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    public static boolean isSdkAtLeast(int lvl) {
        return Build.VERSION.SDK_INT >= lvl;
    }
}
