package app.geofence3

import c9.b_2
import c9.d_2
import com.jalberix.wialon.local.database.converter.LongListConverter
import com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity
import com.jalberix.wialon.local.database.geofences.GeoFenceEntity
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity
import gu.c_2
import s8.h_2
import s8.y_2
import y8.k_2

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION")
internal class GeoFenceDaoImpl(
    private val __db: y_2,
) : GeoFenceDao() {
    private val __insertAdapterOfGeoFenceEntity: h_2<GeoFenceEntity> =
        GeoFenceInsertAdapter()

    private val __insertAdapterOfGeoFenceDetailsEntity: h_2<GeoFenceDetailsEntity> =
        GeoFenceDetailsInsertAdapter()

    private val __insertAdapterOfGeoFencesGroupEntity: h_2<GeoFencesGroupEntity> =
        GeoFencesGroupInsertAdapter()

    public override fun clearGeoFences() {
        y8.b_2.c(__db, false, true) {
            runDeleteGeoFences("DELETE FROM geofences", it)
        }
    }

    public override fun clearGeoFenceDetails() {
        y8.b_2.c(__db, false, true) {
            runDeleteDetails("DELETE FROM geofences_details", it)
        }
    }

    public override fun clearGeoFenceGroups() {
        y8.b_2.c(__db, false, true) {
            runDeleteGroups("DELETE FROM geofences_groups", it)
        }
    }

    public override fun getGeoFenceDetails(
        resourceId: Long,
        geofenceId: Long,
    ): GeoFenceDetailsEntity? {
        val _status = y8.b_2.c(__db, true, false) {
            queryDetail("SELECT * FROM geofences_details WHERE (geofenceId = ? AND resourceId=?)",
                    geofenceId, resourceId, it)
        }
        return _status
    }

    public override fun getGeoFences(): List<GeoFenceEntity> {
        val _status = y8.b_2.c(__db, true, false) {
            queryGeoFences("SELECT * FROM geofences", it)
        }
        return _status
    }

    public override fun getGeoFenceGroups(): List<GeoFencesGroupEntity> {
        val _status = y8.b_2.c(__db, true, false) {
            queryGroups("SELECT * FROM geofences_groups", it)
        }
        return _status
    }

    public override fun insertGeoFences(geoFences: List<GeoFenceEntity>) {
        y8.b_2.c(__db, false, true) {
            insertGeoFencesTx(geoFences, it)
        }
    }

    public override fun insertGeoFenceGroups(geoFencesGroups: List<GeoFencesGroupEntity>) {
        y8.b_2.c(__db, false, true) {
            insertGroupsTx(geoFencesGroups, it)
        }
    }

    public override fun deleteGeoFence(geofenceId: Long, resourceId: Long) {
        y8.b_2.c(__db, false, true) {
            deleteGeoFenceTx("DELETE FROM geofences WHERE (geofenceId = ? AND resourceId=?)",
                    geofenceId, resourceId, it)
        }
    }

    public override fun deleteGeoFenceGroup(geoFencesGroupId: Long, resourceId: Long) {
        y8.b_2.c(__db, false, true) {
            deleteGroupTx("DELETE FROM geofences_groups WHERE (geoFencesGroupId = ? AND resourceId=?)",
                    geoFencesGroupId, resourceId, it)
        }
    }

    public override fun insertGeoFenceDetails(details: GeoFenceDetailsEntity) {
        y8.b_2.c(__db, false, true) {
            insertDetailTx(details, it)
        }
    }

    public override fun insertGeoFenceDetailsList(details: List<GeoFenceDetailsEntity>) {
        y8.b_2.c(__db, false, true) {
            insertDetailsTx(details, it)
        }
    }

    private fun insertGeoFencesTx(geoFences: List<GeoFenceEntity>, _connection: b_2) {
        __insertAdapterOfGeoFenceEntity.c(_connection, geoFences)
    }

    private fun insertGroupsTx(groups: List<GeoFencesGroupEntity>, _connection: b_2) {
        __insertAdapterOfGeoFencesGroupEntity.c(_connection, groups)
    }

    private fun insertDetailsTx(details: List<GeoFenceDetailsEntity>, _connection: b_2) {
        __insertAdapterOfGeoFenceDetailsEntity.c(_connection, details)
    }

    private fun insertDetailTx(details: GeoFenceDetailsEntity, _connection: b_2) {
        __insertAdapterOfGeoFenceDetailsEntity.d(_connection, details)
    }

    internal class GeoFenceInsertAdapter : h_2<GeoFenceEntity>() {
        protected override fun b(): String =
            "INSERT OR REPLACE INTO `geofences` (`resourceId`,`geofenceId`,`name`,`icon`,`description`,`type`,`minX`,`minY`,`maxX`,`maxY`,`centerX`,`centerY`,`hasDetails`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

        protected override fun a(statement: d_2, entity: GeoFenceEntity) {
            statement.x(1, entity.resourceId)
            statement.x(2, entity.geofenceId)
            statement.X(3, entity.name)
            val _tmpIcon: String? = entity.icon
            if (_tmpIcon == null) {
                statement.A(4)
            } else {
                statement.X(4, _tmpIcon)
            }
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
                statement.A(5)
            } else {
                statement.X(5, _tmpDescription)
            }
            val _tmpType: Int? = entity.type
            if (_tmpType == null) {
                statement.A(6)
            } else {
                statement.x(6, _tmpType.toLong())
            }
            val _tmpMinX: Double? = entity.minX
            if (_tmpMinX == null) {
                statement.A(7)
            } else {
                statement.l(7, _tmpMinX)
            }
            val _tmpMinY: Double? = entity.minY
            if (_tmpMinY == null) {
                statement.A(8)
            } else {
                statement.l(8, _tmpMinY)
            }
            val _tmpMaxX: Double? = entity.maxX
            if (_tmpMaxX == null) {
                statement.A(9)
            } else {
                statement.l(9, _tmpMaxX)
            }
            val _tmpMaxY: Double? = entity.maxY
            if (_tmpMaxY == null) {
                statement.A(10)
            } else {
                statement.l(10, _tmpMaxY)
            }
            val _tmpCenterX: Double? = entity.centerX
            if (_tmpCenterX == null) {
                statement.A(11)
            } else {
                statement.l(11, _tmpCenterX)
            }
            val _tmpCenterY: Double? = entity.centerY
            if (_tmpCenterY == null) {
                statement.A(12)
            } else {
                statement.l(12, _tmpCenterY)
            }
            val _tmp: Int = if (entity.hasDetails) 1 else 0
            statement.x(13, _tmp.toLong())
            statement.x(14, entity.id)
        }
    }

    internal class GeoFencesGroupInsertAdapter : h_2<GeoFencesGroupEntity>() {
        protected override fun b(): String =
            "INSERT OR REPLACE INTO `geofences_groups` (`geoFencesGroupId`,`resourceId`,`name`,`description`,`geoFences`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

        protected override fun a(statement: d_2, entity: GeoFencesGroupEntity) {
            statement.x(1, entity.geoFencesGroupId)
            statement.x(2, entity.resourceId)
            statement.X(3, entity.name)
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
                statement.A(4)
            } else {
                statement.X(4, _tmpDescription)
            }
            val _tmp: String? = LongListConverter.toJson(entity.geoFences)
            if (_tmp == null) {
                statement.A(5)
            } else {
                statement.X(5, _tmp)
            }
            statement.x(6, entity.id)
        }
    }

    internal class GeoFenceDetailsInsertAdapter : h_2<GeoFenceDetailsEntity>() {
        protected override fun b(): String =
            "INSERT OR REPLACE INTO `geofences_details` (`resourceId`,`geofenceId`,`name`,`color`,`area`,`minVisibleZoom`,`maxVisibleZoom`,`perimeter`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))"

        protected override fun a(statement: d_2, entity: GeoFenceDetailsEntity) {
            statement.x(1, entity.resourceId)
            statement.x(2, entity.geofenceId)
            statement.X(3, entity.name)
            val _tmpColor: Int? = entity.color
            if (_tmpColor == null) {
                statement.A(4)
            } else {
                statement.x(4, _tmpColor.toLong())
            }
            val _tmpArea: Double? = entity.area
            if (_tmpArea == null) {
                statement.A(5)
            } else {
                statement.l(5, _tmpArea)
            }
            val _tmpMinVisibleZoom: Int? = entity.minVisibleZoom
            if (_tmpMinVisibleZoom == null) {
                statement.A(6)
            } else {
                statement.x(6, _tmpMinVisibleZoom.toLong())
            }
            val _tmpMaxVisibleZoom: Int? = entity.maxVisibleZoom
            if (_tmpMaxVisibleZoom == null) {
                statement.A(7)
            } else {
                statement.x(7, _tmpMaxVisibleZoom.toLong())
            }
            val _tmpPerimeter: Double? = entity.perimeter
            if (_tmpPerimeter == null) {
                statement.A(8)
            } else {
                statement.l(8, _tmpPerimeter)
            }
            statement.x(9, entity.id)
        }
    }

    private fun runDeleteGeoFences(query: String, _connection: b_2) {
        val _stmt: d_2 = _connection.V1(query)
        try {
            _stmt.S1()
        } finally {
            _stmt.close()
        }
    }

    private fun runDeleteDetails(query: String, _connection: b_2) {
        val _stmt: d_2 = _connection.V1(query)
        try {
            _stmt.S1()
        } finally {
            _stmt.close()
        }
    }

    private fun runDeleteGroups(query: String, _connection: b_2) {
        val _stmt: d_2 = _connection.V1(query)
        try {
            _stmt.S1()
        } finally {
            _stmt.close()
        }
    }

    private fun queryGeoFences(query: String, _connection: b_2): List<GeoFenceEntity> {
        val _stmt: d_2 = _connection.V1(query)
        try {
            val _columnIndexOfResourceId: Int = k_2.c(_stmt, "resourceId")
            val _columnIndexOfGeofenceId: Int = k_2.c(_stmt, "geofenceId")
            val _columnIndexOfName: Int = k_2.c(_stmt, "name")
            val _columnIndexOfIcon: Int = k_2.c(_stmt, "icon")
            val _columnIndexOfDescription: Int = k_2.c(_stmt, "description")
            val _columnIndexOfType: Int = k_2.c(_stmt, "type")
            val _columnIndexOfMinX: Int = k_2.c(_stmt, "minX")
            val _columnIndexOfMinY: Int = k_2.c(_stmt, "minY")
            val _columnIndexOfMaxX: Int = k_2.c(_stmt, "maxX")
            val _columnIndexOfMaxY: Int = k_2.c(_stmt, "maxY")
            val _columnIndexOfCenterX: Int = k_2.c(_stmt, "centerX")
            val _columnIndexOfCenterY: Int = k_2.c(_stmt, "centerY")
            val _columnIndexOfHasDetails: Int = k_2.c(_stmt, "hasDetails")
            val _columnIndexOfId: Int = k_2.c(_stmt, "id")
            val _result: MutableList<GeoFenceEntity> = mutableListOf()
            while (_stmt.S1()) {
                val _tmpResourceId: Long
                _tmpResourceId = _stmt.getLong(_columnIndexOfResourceId)
                val _tmpGeofenceId: Long
                _tmpGeofenceId = _stmt.getLong(_columnIndexOfGeofenceId)
                val _tmpName: String
                _tmpName = _stmt.A1(_columnIndexOfName)
                val _tmpIcon: String?
                if (_stmt.isNull(_columnIndexOfIcon)) {
                    _tmpIcon = null
                } else {
                    _tmpIcon = _stmt.A1(_columnIndexOfIcon)
                }
                val _tmpDescription: String?
                if (_stmt.isNull(_columnIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _stmt.A1(_columnIndexOfDescription)
                }
                val _tmpType: Int?
                if (_stmt.isNull(_columnIndexOfType)) {
                    _tmpType = null
                } else {
                    _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
                }
                val _tmpMinX: Double?
                if (_stmt.isNull(_columnIndexOfMinX)) {
                    _tmpMinX = null
                } else {
                    _tmpMinX = _stmt.getDouble(_columnIndexOfMinX)
                }
                val _tmpMinY: Double?
                if (_stmt.isNull(_columnIndexOfMinY)) {
                    _tmpMinY = null
                } else {
                    _tmpMinY = _stmt.getDouble(_columnIndexOfMinY)
                }
                val _tmpMaxX: Double?
                if (_stmt.isNull(_columnIndexOfMaxX)) {
                    _tmpMaxX = null
                } else {
                    _tmpMaxX = _stmt.getDouble(_columnIndexOfMaxX)
                }
                val _tmpMaxY: Double?
                if (_stmt.isNull(_columnIndexOfMaxY)) {
                    _tmpMaxY = null
                } else {
                    _tmpMaxY = _stmt.getDouble(_columnIndexOfMaxY)
                }
                val _tmpCenterX: Double?
                if (_stmt.isNull(_columnIndexOfCenterX)) {
                    _tmpCenterX = null
                } else {
                    _tmpCenterX = _stmt.getDouble(_columnIndexOfCenterX)
                }
                val _tmpCenterY: Double?
                if (_stmt.isNull(_columnIndexOfCenterY)) {
                    _tmpCenterY = null
                } else {
                    _tmpCenterY = _stmt.getDouble(_columnIndexOfCenterY)
                }
                val _tmpHasDetails: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfHasDetails).toInt()
                _tmpHasDetails = _tmp != 0
                val _item: GeoFenceEntity = GeoFenceEntity(_tmpResourceId, _tmpGeofenceId, _tmpName,
                        _tmpIcon, _tmpDescription, _tmpType, _tmpMinX, _tmpMinY, _tmpMaxX, _tmpMaxY,
                        _tmpCenterX, _tmpCenterY, _tmpHasDetails)
                _item.id = _stmt.getLong(_columnIndexOfId)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    private fun queryGroups(query: String, _connection: b_2): List<GeoFencesGroupEntity> {
        val _stmt: d_2 = _connection.V1(query)
        try {
            val _columnIndexOfGeoFencesGroupId: Int = k_2.c(_stmt, "geoFencesGroupId")
            val _columnIndexOfResourceId: Int = k_2.c(_stmt, "resourceId")
            val _columnIndexOfName: Int = k_2.c(_stmt, "name")
            val _columnIndexOfDescription: Int = k_2.c(_stmt, "description")
            val _columnIndexOfGeoFences: Int = k_2.c(_stmt, "geoFences")
            val _columnIndexOfId: Int = k_2.c(_stmt, "id")
            val _result: MutableList<GeoFencesGroupEntity> = mutableListOf()
            while (_stmt.S1()) {
                val _tmpGeoFencesGroupId: Long
                _tmpGeoFencesGroupId = _stmt.getLong(_columnIndexOfGeoFencesGroupId)
                val _tmpResourceId: Long
                _tmpResourceId = _stmt.getLong(_columnIndexOfResourceId)
                val _tmpName: String
                _tmpName = _stmt.A1(_columnIndexOfName)
                val _tmpDescription: String?
                if (_stmt.isNull(_columnIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _stmt.A1(_columnIndexOfDescription)
                }
                val _tmpGeoFences: List<Long>
                val _tmp: String?
                if (_stmt.isNull(_columnIndexOfGeoFences)) {
                    _tmp = null
                } else {
                    _tmp = _stmt.A1(_columnIndexOfGeoFences)
                }
                _tmpGeoFences = LongListConverter.fromJson2(_tmp)
                val _item: GeoFencesGroupEntity = GeoFencesGroupEntity(_tmpGeoFencesGroupId,
                        _tmpResourceId, _tmpName, _tmpDescription, _tmpGeoFences)
                _item.id = _stmt.getLong(_columnIndexOfId)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    private fun queryDetail(
        query: String,
        geofenceId: Long,
        resourceId: Long,
        _connection: b_2,
    ): GeoFenceDetailsEntity? {
        val _stmt: d_2 = _connection.V1(query)
        try {
            var _argIndex: Int = 1
            _stmt.x(_argIndex, geofenceId)
            _argIndex = 2
            _stmt.x(_argIndex, resourceId)
            val _columnIndexOfResourceId: Int = k_2.c(_stmt, "resourceId")
            val _columnIndexOfGeofenceId: Int = k_2.c(_stmt, "geofenceId")
            val _columnIndexOfName: Int = k_2.c(_stmt, "name")
            val _columnIndexOfColor: Int = k_2.c(_stmt, "color")
            val _columnIndexOfArea: Int = k_2.c(_stmt, "area")
            val _columnIndexOfMinVisibleZoom: Int = k_2.c(_stmt, "minVisibleZoom")
            val _columnIndexOfMaxVisibleZoom: Int = k_2.c(_stmt, "maxVisibleZoom")
            val _columnIndexOfPerimeter: Int = k_2.c(_stmt, "perimeter")
            val _columnIndexOfId: Int = k_2.c(_stmt, "id")
            val _result: GeoFenceDetailsEntity?
            if (_stmt.S1()) {
                val _tmpResourceId: Long
                _tmpResourceId = _stmt.getLong(_columnIndexOfResourceId)
                val _tmpGeofenceId: Long
                _tmpGeofenceId = _stmt.getLong(_columnIndexOfGeofenceId)
                val _tmpName: String
                _tmpName = _stmt.A1(_columnIndexOfName)
                val _tmpColor: Int?
                if (_stmt.isNull(_columnIndexOfColor)) {
                    _tmpColor = null
                } else {
                    _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
                }
                val _tmpArea: Double?
                if (_stmt.isNull(_columnIndexOfArea)) {
                    _tmpArea = null
                } else {
                    _tmpArea = _stmt.getDouble(_columnIndexOfArea)
                }
                val _tmpMinVisibleZoom: Int?
                if (_stmt.isNull(_columnIndexOfMinVisibleZoom)) {
                    _tmpMinVisibleZoom = null
                } else {
                    _tmpMinVisibleZoom = _stmt.getLong(_columnIndexOfMinVisibleZoom).toInt()
                }
                val _tmpMaxVisibleZoom: Int?
                if (_stmt.isNull(_columnIndexOfMaxVisibleZoom)) {
                    _tmpMaxVisibleZoom = null
                } else {
                    _tmpMaxVisibleZoom = _stmt.getLong(_columnIndexOfMaxVisibleZoom).toInt()
                }
                val _tmpPerimeter: Double?
                if (_stmt.isNull(_columnIndexOfPerimeter)) {
                    _tmpPerimeter = null
                } else {
                    _tmpPerimeter = _stmt.getDouble(_columnIndexOfPerimeter)
                }
                _result = GeoFenceDetailsEntity(_tmpResourceId, _tmpGeofenceId, _tmpName, _tmpColor,
                    _tmpArea, _tmpMinVisibleZoom, _tmpMaxVisibleZoom, _tmpPerimeter)
                _result.id = _stmt.getLong(_columnIndexOfId)
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    private fun deleteGeoFenceTx(
        query: String,
        geofenceId: Long,
        resourceId: Long,
        _connection: b_2,
    ) {
        val _stmt: d_2 = _connection.V1(query)
        try {
            var _argIndex: Int = 1
            _stmt.x(_argIndex, geofenceId)
            _argIndex = 2
            _stmt.x(_argIndex, resourceId)
            _stmt.S1()
        } finally {
            _stmt.close()
        }
    }

    private fun deleteGroupTx(
        query: String,
        geoFencesGroupId: Long,
        resourceId: Long,
        _connection: b_2,
    ) {
        val _stmt: d_2 = _connection.V1(query)
        try {
            var _argIndex: Int = 1
            _stmt.x(_argIndex, geoFencesGroupId)
            _argIndex = 2
            _stmt.x(_argIndex, resourceId)
            _stmt.S1()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        public fun getAutoMigrationSpecs(): List<c_2<*>> = emptyList()
    }
}
