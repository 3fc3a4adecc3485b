/*
 * Builds a File inside the directory, named by the alias followed by the format's suffix.
 */
package app.util

import com.telsarix.mobileurldetection.vpn.data.model.CertificateFormat
import java.io.File

object FilePathBuilder {

    fun buildFile(directory: File, alias: String, extension: CertificateFormat): File {
        return File(directory, alias + extension.suffix())
    }
}
