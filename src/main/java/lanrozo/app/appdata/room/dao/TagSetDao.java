/*
 * Declares tag set storage: batch or single inserts and deletion as suspending calls, a
 * newest-first live list per type, and a pageable source filtered by type and text.
 */
package lanrozo.app.appdata.room.dao;

import androidx.lifecycle.LiveData;

import lanrozo.app.appdata.room.tables.ETagSetType;
import lanrozo.app.appdata.room.tables.TagSetREntity;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TagSetDao {
    @Nullable
    Object insert(@NotNull TagSetREntity[] tagSets, @NotNull Continuation<? super Unit> continuation);

    @NotNull
    LiveData<List<TagSetREntity>> getTagSetsByType(@NotNull ETagSetType type, int limit);

    // An empty filter text matches every tag set of the given type.
    @NotNull
    androidx.paging.DataSource.Factory<Integer, TagSetREntity> getTagSetsPaged(@NotNull ETagSetType type, @NotNull String filterText);

    @Nullable
    Object deleteByTagString(@NotNull String tagString, @NotNull Continuation<? super Unit> continuation);

    // Other forms callers use for the methods above.
    @Nullable
    default Object insert(@NotNull TagSetREntity tagSet, @NotNull Continuation<? super Unit> continuation) {
        // Wraps one tag set in a one-element array, so a single insert takes the same
        // transactional batch path.
        return insert(new TagSetREntity[]{tagSet}, continuation);
    }

}
