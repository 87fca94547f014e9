/*
 * Sets up the shared collection list screen for the new-collections feed. It overrides four
 * methods: one returns a dedicated layout resource, and the other three return the NEW_COLLECTIONS
 * value of the data cache type, tag place and tag set source enums, which select what the
 * inherited list code caches and shows.
 */
package lanrozo.app.fragments.homepage.trendingtagcollection.list;

import hashtagmanager.app.R;

import lanrozo.app.appdata.room.tables.DataCacheEntityTypeRM;
import lanrozo.app.appdata.room.tables.ETagPlace;
import lanrozo.app.appdata.room.tables.ETagSetSource;

import org.jetbrains.annotations.NotNull;

public final class NewCollectionFragment extends CollectionListFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_new_collection_content;
    }

    @NotNull
    @Override
    public DataCacheEntityTypeRM getDataCacheType() {
        return DataCacheEntityTypeRM.NEW_COLLECTIONS;
    }

    @NotNull
    @Override
    public ETagPlace getTagPlace() {
        return ETagPlace.NEW_COLLECTIONS;
    }

    @NotNull
    @Override
    public ETagSetSource getTagSetSource() {
        return ETagSetSource.NEW_COLLECTIONS;
    }
}
