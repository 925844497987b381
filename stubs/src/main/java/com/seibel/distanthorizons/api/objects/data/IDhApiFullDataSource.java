package com.seibel.distanthorizons.api.objects.data;

/** Stand-in for Distant Horizons' IDhApiFullDataSource: one LOD section's columns. */
public interface IDhApiFullDataSource {
    int getWidthInDataColumns();
}
