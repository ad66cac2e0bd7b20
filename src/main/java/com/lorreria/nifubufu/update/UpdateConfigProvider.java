/*
 * Builds the configuration for update checks. It starts from c.r(), attaches named values for the
 * package name, h.g(context), the channel and the device fields from DeviceInfo, and registers a
 * parser for the server reply. The parser unwraps a ResBase<UpdateInfo> and maps it onto an
 * UpdateEntity, comparing the server's VCode with h.g(context).
 */
package com.lorreria.nifubufu.update;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.lorreria.common.ChannelUtil;
import com.xuexiang.xupdate.easy.b.b;
import com.xuexiang.xupdate.easy.b.c;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.utils.h;

/**
 * 自定义配置提供者
 */
public class UpdateConfigProvider implements b {

    /**
     * 获取更新配置
     *
     * @param context 上下文
     * @return 更新参数配置
     */
    @NonNull
    @Override
    public c a(@NonNull final Context context) {
        c config = c.r();
        config.a(true);
        config.c(true);
        config.b(false);
        config.a("appName", context.getPackageName());
        config.a("vCode", h.g(context));
        config.a("channel", ChannelUtil.getChannel(context));
        config.a("brand", DeviceInfo.getBrand());
        config.a("model", DeviceInfo.getModel());
        config.a("manu", DeviceInfo.getManufacturer());
        config.a("osVersion", DeviceInfo.getOsVersion());
        config.a(new com.xuexiang.xupdate.aria.a_2(context));
        // 将服务端返回的 JSON 解析为更新信息
        config.a(new com.xuexiang.xupdate.f.i.a_2() {
            @Override
            public UpdateEntity a(String content) throws Exception {
                // The anonymous TypeToken keeps the generic argument, so Data is filled as
                // UpdateInfo instead of a raw map.
                ResBase<UpdateInfo> res = JsonUtils.fromJson(content, new TypeToken<ResBase<UpdateInfo>>() {
                }.getType());
                // A reply that fails to parse, has a non-zero Code or has no Data returns null
                // rather than an entity.
                if (res != null && res.Code == 0
                        && res.Data != null) {
                    UpdateInfo info = res.Data;
                    // hasUpdate is true only when the server VCode is greater than h.g(context).
                    // State 2 makes the update forced and not ignorable, and every other State is
                    // ignorable. Size is integer-divided by 1024, for example 5000000 becomes
                    // 4882.
                    return new UpdateEntity()
                            .setHasUpdate(info.VCode > h.g(context))
                            .setIsIgnorable(info.State != 2)
                            .setForce(info.State == 2)
                            .setVersionCode(info.VCode)
                            .setVersionName(info.VName)
                            .setUpdateContent(info.Content)
                            .setDownloadUrl(info.DownloadUrl)
                            .setMd5(info.Md5)
                            .setSize(info.Size / 1024);
                }
                return null;
            }
        });
        return config;
    }

}
