package lanrozo.app.appdata.room.dao;

import androidx.lifecycle.LiveData;

import lanrozo.app.appdata.room.tables.ETagSetType;
import lanrozo.app.appdata.room.tables.TagSetREntity;

import java.util.List;

import kotlin.coroutines.c_2;
import kotlin.n;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TagSetDao {
    @Nullable
    Object insert(@NotNull TagSetREntity[] t, @NotNull c_2<? super n> c);

    @NotNull
    LiveData<List<TagSetREntity>> getTagSetsByType(@NotNull ETagSetType type, int limit);

    // An empty filter text matches every tag set of the given type.
    @NotNull
    c.p.d_2.a<Integer, TagSetREntity> getTagSetsPaged(@NotNull ETagSetType type, @NotNull String filterText);

    @Nullable
    Object deleteByTagString(@NotNull String tagString, @NotNull c_2<? super n> c);

}
