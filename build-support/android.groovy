// Runs in the gmavenplus "initialize" execution (see pom.xml), after Maven resolved the
// project's dependencies and before any compiler runs. Three jobs:
//   1. AARs: unzip every resolved <type>aar</type> artifact into target/aars/, then point the
//      Artifact at its classes.jar and give it an ArtifactHandler with addedToClasspath=true,
//      so kotlinc, javac and surefire (which all read project.artifacts later in this same
//      Maven invocation) put the classes on their class paths. libs/*.jar inside AARs are
//      added as extra artifacts.
//   2. aapt (Debian's aapt v1): R.java for the app package (+ android.extra.r.packages), linked
//      from src/main/res + every AAR's res/ (made aapt-v1-readable, see sanitizeRes) against the
//      framework resources of android-all 14, plus the resources apk; then a small R class per
//      AAR package from the AAR's R.txt with the app's final ids (what AGP does).
//   0. (first) staged compile: compile-list.txt, if present, limits what kotlinc and javac see.
//   3. Robolectric: target/test-classes/com/android/tools/test_config.properties naming the
//      apk, manifest and assets (binary resources mode, the default).
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def p = project
// project properties, overridable with -Dkey=value on the mvn command line
def props = new Properties()
props.putAll(p.properties)
props.putAll(session.userProperties)
File target = new File(p.build.directory)
File aarRoot = new File(target, 'aars')

DefaultArtifactHandler onClasspath(String type) {
    def h = new DefaultArtifactHandler(type)
    h.extension = 'jar'
    h.language = 'java'
    h.addedToClasspath = true
    return h
}

void unzip(File zip, File dest) {
    dest.deleteDir()
    dest.mkdirs()
    def z = new ZipFile(zip)
    try {
        z.entries().each { e ->
            File out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) return
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    } finally { z.close() }
}

// Debian's aapt is aapt v1 (Android 10); AARs are built for aapt2. Copy res/ to res-aapt1/
// with the aapt2-only syntax rewritten:
//   <id name="x"/>                      -> <item type="id" name="x"/>
//   <macro name="m">v</macro> + @macro/m -> v inlined, macro dropped
//   the same <attr> twice in one <declare-styleable> -> second one dropped
//   "@id/x" forward references in layouts      -> "@+id/x"
//   format= on <attr name="android:..."> in a styleable -> dropped
//   <dimen name="x">30%</dimen>                  -> <item type="dimen" format="fraction">
//   res dirs qualified -vNN with NN > maxApi     -> dropped (they use newer framework resources)
//   android:lStar="..." when maxApi < 31        -> dropped (only for an old framework-res, e.g.
//       Debian's API 29 one; that still fails on core's <declare-styleable ColorStateListItem>)
void sanitizeRes(File res, File out, String sig, int maxApi) {
    File stamp = new File(out.parentFile, '.res-aapt1.stamp')
    if (!res.isDirectory()) { out.deleteDir(); return }
    if (stamp.isFile() && stamp.text == sig) return
    out.deleteDir()
    def macros = [:]
    res.eachFileRecurse { f ->
        if (f.isFile() && f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
            (f.text =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
        }
    }
    // macros may refer to macros
    for (int i = 0; i < 5; i++) {
        macros.each { k, v -> if (v.startsWith('@macro/')) macros[k] = macros[v.substring(7)] ?: v }
    }
    res.eachFileRecurse { f ->
        if (!f.isFile()) return
        def vq = (f.parentFile.name =~ /-v(\d+)$/)
        if (vq.find() && (vq.group(1) as int) > maxApi) return
        File o = new File(out, f.path.substring(res.path.length()))
        o.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { o.bytes = f.bytes; return }
        String s = f.getText('UTF-8')
        String orig = s
        if (macros) s = s.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros[n] ?: all }
        if (maxApi < 31) s = s.replaceAll(/\s+android:lStar="[^"]*"/, '')
        if (!f.parentFile.name.startsWith('values')) s = s.replace('"@id/', '"@+id/')
        if (f.parentFile.name.startsWith('values')) {
            s = s.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
            s = s.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
            s = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            s = s.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
            s = s.replaceAll(/(?s)<declare-styleable\b.*?<\/declare-styleable>/) { String block ->
                def seen = new HashSet()
                block.replaceAll(/(?s)\s*<attr\b([^>]*?)\bname="([^"]+)"([^>]*?)(\/>|>.*?<\/attr>)/) { all, pre, n, post, rest ->
                    if (!seen.add(n)) return ''
                    n.startsWith('android:') ? all.replaceAll(/\sformat="[^"]*"/, '') : all
                }
            }
        }
        if (s == orig) o.bytes = f.bytes else o.setText(s, 'UTF-8')
    }
    out.mkdirs()
    stamp.text = sig
}

// ---------------------------------------------------------------- 0. staged compile
// If compile-list.txt exists (property android.compile.list), only the listed files of
// src/main/java are compiled, by kotlinc and javac alike: they are symlinked into
// target/staged-src, which replaces src/main/java as compile source root (so neither compiler
// sees, or implicitly compiles, an unlisted file). One entry per line, relative to
// src/main/java; globs (* ? **) allowed; a leading '!' excludes; '#' starts a comment.
File compileList = new File(props['android.compile.list'] ?: "${p.basedir}/compile-list.txt")
if (compileList.isFile()) {
    File srcRoot = new File(p.build.sourceDirectory)
    File staged = new File(target, 'staged-src')
    def fs = java.nio.file.FileSystems.default
    def rules = []   // [include?, matcher]
    compileList.eachLine { raw ->
        String line = raw.replaceAll(/#.*/, '').trim()
        if (!line) return
        boolean inc = !line.startsWith('!')
        if (!inc) line = line.substring(1).trim()
        if (line.endsWith('/')) line += '**'
        rules << [inc, fs.getPathMatcher('glob:' + line)]
    }
    staged.deleteDir()
    staged.mkdirs()
    int all = 0, picked = 0
    java.nio.file.Path rootPath = srcRoot.toPath()
    if (srcRoot.isDirectory()) srcRoot.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (!(f.name.endsWith('.java') || f.name.endsWith('.kt'))) return
        all++
        def rel = rootPath.relativize(f.toPath())
        boolean in_ = false
        rules.each { inc, m -> if (m.matches(rel)) in_ = inc }
        if (!in_) return
        picked++
        def link = staged.toPath().resolve(rel.toString())
        java.nio.file.Files.createDirectories(link.parent)
        java.nio.file.Files.createSymbolicLink(link, f.toPath().toAbsolutePath())
    }
    p.compileSourceRoots.remove(srcRoot.path)
    p.compileSourceRoots.remove(srcRoot.absolutePath)
    p.addCompileSourceRoot(staged.path)
    log.info("staged compile: ${picked} of ${all} files of ${srcRoot} listed in ${compileList.name}")
}

// stubs/: stand-ins for outside code that can't be had here; compiled with the app.
File stubsRoot = new File(p.basedir, 'stubs')
if (stubsRoot.isDirectory()) {
    p.addCompileSourceRoot(stubsRoot.path)
    // their data files (*.properties) go on the class path beside their classes
    def stubData = new org.apache.maven.model.Resource(directory: stubsRoot.path, includes: ['**/*.properties'])
    if (!p.resources.any { it.directory == stubsRoot.path }) p.addResource(stubData)
}

// ---------------------------------------------------------------- 1. AARs
def aars = []          // [artifact, dir] in resolution order
def extra = []         // artifacts for libs/*.jar inside AARs
p.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    File aarFile = a.file
    if (aarFile == null || !aarFile.name.endsWith('.aar')) {   // already rewritten earlier in this JVM
        aars << [a, dir]
        return
    }
    File stamp = new File(dir, '.unpacked')
    String sig = "${aarFile.length()}:${aarFile.lastModified()}"
    if (!stamp.isFile() || stamp.text != sig) {
        unzip(aarFile, dir)
        stamp.text = sig
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.isFile()) {  // resource-only AAR: give it an empty jar
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = onClasspath('aar')
    sanitizeRes(new File(dir, 'res'), new File(dir, 'res-aapt1'), sig + ':' + props['android.framework.api'],
                (props['android.framework.api'] ?: '29') as int)
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}__${j.name - '.jar'}", a.version,
                                    a.scope, 'jar', null, onClasspath('jar'))
        x.file = j
        x.resolved = true
        extra << x
    }
    aars << [a, dir]
}
if (extra) {
    def all = new LinkedHashSet(p.artifacts)
    all.addAll(extra)
    p.resolvedArtifacts = all
}
log.info("android: ${aars.size()} AARs on the class path (${extra.size()} libs/*.jar)")
// the resulting class path, for running javac/kotlinc by hand
new File(target, 'android').mkdirs()
new File(target, 'android/compile-classpath.txt').text = p.compileClasspathElements.join(File.pathSeparator) + '\n'
new File(target, 'android/test-classpath.txt').text = p.testClasspathElements.join(File.pathSeparator) + '\n'

// ---------------------------------------------------------------- 2. aapt
File manifest = new File(props['android.manifest'])
if (!manifest.isFile()) {
    log.info("android: no ${manifest}, skipping aapt")
    return
}
String aapt = props['android.aapt'] ?: 'aapt'
File framework = new File(props['android.framework.res'])
if (framework.isDirectory()) {
    // resources.arsc + AndroidManifest.xml (unpacked from an android-all jar by
    // maven-dependency-plugin) -> a small framework apk that aapt -I can read
    File fwApk = new File(target, 'android/framework-res.apk')
    File arsc = new File(framework, 'resources.arsc')
    if (!arsc.isFile()) throw new IllegalStateException("android: no resources.arsc in ${framework}")
    if (!fwApk.isFile() || fwApk.lastModified() < arsc.lastModified()) {
        fwApk.parentFile.mkdirs()
        new java.util.zip.ZipOutputStream(new FileOutputStream(fwApk)).withCloseable { zos ->
            ['AndroidManifest.xml', 'resources.arsc'].each { n ->
                byte[] b = new File(framework, n).bytes
                def e = new java.util.zip.ZipEntry(n)
                e.method = java.util.zip.ZipEntry.STORED
                e.size = b.length; e.compressedSize = b.length
                def crc = new java.util.zip.CRC32(); crc.update(b); e.crc = crc.value
                zos.putNextEntry(e); zos.write(b); zos.closeEntry()
            }
        }
    }
    framework = fwApk
}
if (!framework.isFile()) {
    throw new IllegalStateException("android: framework resources ${framework} missing")
}
File appRes = new File(props['android.res'])
File assets = new File(props['android.assets'])
File genDir = new File(target, 'generated-sources/r')
File outDir = new File(target, 'android')
File apk = new File(outDir, 'resources.ap_')

def pkgOf = { File m ->
    def mm = (m.text =~ /(?s)<manifest[^>]*?\spackage\s*=\s*"([^"]+)"/)
    mm.find() ? mm.group(1) : null
}
def libRes = []          // AAR res dirs, in dependency order
def libPkgs = [:]        // AAR package -> [R.txt files]
aars.findAll { a, dir -> a.scope != 'test' }.each { a, File dir ->
    File res = new File(dir, 'res-aapt1')
    File rtxt = new File(dir, 'R.txt')
    boolean hasRes = res.isDirectory() && res.list().length > 0
    if (hasRes) libRes << res
    if (rtxt.isFile() && rtxt.length() > 0 && new File(dir, 'AndroidManifest.xml').isFile()) {
        def pk = pkgOf(new File(dir, 'AndroidManifest.xml'))
        if (pk) libPkgs.computeIfAbsent(pk) { [] } << rtxt
    }
}
String appPkg = pkgOf(manifest)
def extraPkgs = new LinkedHashSet()
(props['android.extra.r.packages'] ?: '').split(/[:,\s]+/).findAll { it }.each { extraPkgs << it }
extraPkgs.remove(appPkg)

// inputs fingerprint: skip aapt when nothing changed
def inputs = [manifest] + (appRes.isDirectory() ? [appRes] : []) + libRes + (assets.isDirectory() ? [assets] : [])
def fp = new StringBuilder()
inputs.each { f ->
    if (f.isDirectory()) f.eachFileRecurse { x -> fp << x.path << x.lastModified() << x.length() << '\n' }
    else fp << f.path << f.lastModified() << f.length() << '\n'
}
fp << extraPkgs.join(':') << libPkgs.keySet().join(':') << framework.path << framework.length()
String fingerprint = Integer.toHexString(fp.toString().hashCode()) + ':' + fp.length()
File fpFile = new File(outDir, 'inputs.fingerprint')

if (!(fpFile.isFile() && fpFile.text == fingerprint && apk.isFile() && genDir.isDirectory())) {
    genDir.deleteDir(); genDir.mkdirs(); outDir.mkdirs(); apk.delete()
    def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest.path, '-I', framework.path,
               '-J', genDir.path, '-F', apk.path, '--output-text-symbols', outDir.path]
    if (appRes.isDirectory()) cmd += ['-S', appRes.path]
    libRes.each { cmd += ['-S', it.path] }
    if (assets.isDirectory()) cmd += ['-A', assets.path]
    if (extraPkgs) cmd += ['--extra-packages', extraPkgs.join(':')]
    new File(outDir, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
    long t0 = System.currentTimeMillis()
    def proc
    try {
        proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    } catch (IOException e) {
        throw new IllegalStateException("android: cannot run '${aapt}' (${e.message}): apt-get install aapt", e)
    }
    String out = proc.inputStream.text
    int rc = proc.waitFor()
    new File(outDir, 'aapt-output.txt').text = out
    if (rc != 0) {
        log.error(out.readLines().findAll { !it.contains('warning') }.take(60).join('\n'))
        throw new IllegalStateException("android: aapt failed (rc=${rc}); full output in ${outDir}/aapt-output.txt, command in aapt-command.txt")
    }
    // R classes of the AAR packages: only the symbols in each AAR's R.txt, with the final ids
    // from the app's R.txt (what AGP does); far smaller than aapt --extra-packages for each.
    def ids = [:]
    new File(outDir, 'R.txt').eachLine { line ->
        def m = (line =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/)
        if (m.find()) ids["${m.group(2)} ${m.group(3)}".toString()] = [m.group(1), m.group(4)]
    }
    int missing = 0
    libPkgs.each { String pk, List<File> rtxts ->
        def byType = new TreeMap<String, Map<String, List>>()
        rtxts.each { File rt ->
            rt.eachLine { line ->
                def m = (line =~ /^(int(?:\[\])?) (\w+) (\w+) /)
                if (!m.find()) return
                def v = ids["${m.group(2)} ${m.group(3)}".toString()]
                if (v == null) { missing++; return }
                byType.computeIfAbsent(m.group(2)) { new TreeMap() }[m.group(3)] = v
            }
        }
        def sb = new StringBuilder("package ${pk};\n\n/** Generated from the AAR's R.txt with the app's ids. */\npublic final class R {\n    private R() {}\n")
        byType.each { type, fields ->
            sb << "    public static final class ${type} {\n        private ${type}() {}\n"
            fields.each { n, v -> sb << "        public static final ${v[0]} ${n} = ${v[1].replace('{', '{ ').replace('}', ' }')};\n" }
            sb << '    }\n'
        }
        sb << '}\n'
        File f = new File(genDir, pk.replace('.', '/') + '/R.java')
        f.parentFile.mkdirs()
        f.text = sb.toString()
    }
    // e.g. symbols that old AARs copied from older appcompat versions, gone in the versions used
    if (missing) log.info("android: ${missing} AAR R.txt symbols have no resource in the linked table; left out of their R classes")
    fpFile.text = fingerprint
    log.info("android: aapt linked ${libRes.size()} AAR res dirs (${System.currentTimeMillis() - t0} ms); R for ${1 + extraPkgs.size()} app packages + ${libPkgs.size()} AAR packages")
} else {
    log.info('android: resources up to date')
}
p.addCompileSourceRoot(genDir.path)

// ---------------------------------------------------------------- 3. Robolectric
File cfg = new File(p.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def lines = ["android_merged_manifest=${manifest.absolutePath}",
             "android_resource_apk=${apk.absolutePath}",
             "android_custom_package=${appPkg}"]
if (assets.isDirectory()) lines << "android_merged_assets=${assets.absolutePath}"
cfg.text = lines.join('\n') + '\n'
