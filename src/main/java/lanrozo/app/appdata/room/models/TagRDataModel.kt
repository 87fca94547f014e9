package lanrozo.app.appdata.room.models

/**
 * TagRDataModel of the room.model package under the package name Converters imports.
 */
typealias TagRDataModel = lanrozo.app.appdata.room.model.TagRDataModel
