// Stands in for the bundled image-picker widget's return modes.
package com.valratec.sattakingresult.widgets.imagePicker.features

enum class ReturnMode { NONE, ALL, CAMERA_ONLY, GALLERY_ONLY }
