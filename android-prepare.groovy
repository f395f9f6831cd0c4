// Run by gmavenplus-plugin (phase generate-sources) inside Maven, after dependency resolution.
// 1. src/main/java (less the pom's build.excludes: files or folders) and stubs/java are copied to target/main-src,
//    the one source root that kotlinc and javac compile.
// 2. Every AAR dependency (any scope) is unpacked to target/aar/; its classes.jar becomes the
//    artifact's file and the artifact is put "on the class path".
// 3. aapt: R.java (into target/main-src) for the app, com.chen.common and every library package with resources, and
//    target/resources.ap_ (binary resources read by Robolectric through test_config.properties,
//    written here with the build directory's paths).
// 4. gcc: target/native/libencrypt.so (surefire's -Djava.library.path).
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

File target = new File(project.build.directory)
def run = { List cmd ->
    def p = cmd*.toString().execute(null, project.basedir)
    p.waitForProcessOutput(System.out, System.err)
    if (p.exitValue() != 0) throw new IllegalStateException("failed: ${cmd.join(' ')}")
}
def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            File f = new File(dest, e.name)
            f.parentFile.mkdirs()
            f.bytes = z.getInputStream(e).bytes
        }
    }
}

Set excludes = (session.userProperties['build.excludes'] ?: project.properties['build.excludes'] ?: '').split(',')*.trim().findAll { it } as Set
File mainSrc = new File(target, 'main-src')
mainSrc.deleteDir()
[[new File(project.basedir, 'src/main/java'), excludes], [new File(project.basedir, 'stubs/java'), [] as Set]].each { dir, skip ->
    dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        String rel = dir.toPath().relativize(f.toPath()).toString()
        if (skip.any { rel == it || rel.startsWith(it + '/') }) return
        File out = new File(mainSrc, rel)
        out.parentFile.mkdirs()
        out.bytes = f.bytes
    }
}

def onClassPath = new DefaultArtifactHandler('aar')
onClassPath.extension = 'aar'
onClassPath.language = 'java'
onClassPath.addedToClasspath = true

def resDirs = [], packages = ['com.chen.common']
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(target, "aar/${a.groupId}-${a.artifactId}-${a.version}")
    if (!dir.isDirectory()) unzip(a.file, dir)
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = onClassPath
    if (a.scope != 'test') {
        if (new File(dir, 'res').isDirectory()) resDirs += ['-S', new File(dir, 'res')]
        if (new File(dir, 'R.txt').length() > 0)
            packages += (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

run(['aapt', 'package', '-f', '-m', '--auto-add-overlay',
     '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res'] + resDirs +
    ['-I', '/usr/share/android-framework-res/framework-res.apk',
     '-J', mainSrc, '-F', new File(target, 'resources.ap_'),
     '--extra-packages', packages.join(':')])

// Robolectric finds the manifest and the compiled resources through this class-path file.
File testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${new File(project.basedir, 'src/main/AndroidManifest.xml').absolutePath}\n" +
        "android_resource_apk=${new File(target, 'resources.ap_').absolutePath}\n" +
        "android_custom_package=com.brisalio.glvo\n"

project.addTestCompileSourceRoot(new File(project.basedir, 'stubs/server').path)

String jdk = System.getProperty('java.home')
new File(target, 'native').mkdirs()
run(['gcc', '-shared', '-fPIC', "-I$jdk/include", "-I$jdk/include/linux",
     'src/main/c/encrypt.c', '-o', new File(target, 'native/libencrypt.so')])
