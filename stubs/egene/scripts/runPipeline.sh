#!/bin/sh
# Stand-in for the EGene pipeline runner (<egeneDir>/scripts/runPipeline.sh), which is an outside
# program not available here. Coed starts it as: runPipeline.sh workdir stdout stderr
# It reads workdir/pipeline.cnf (the EGene text written by Coed) and reports, in order, each PHASE
# it would run with its program and parameters; stdout/stderr files that are not absolute paths
# are taken relative to workdir. Nothing is executed.
workdir=$1
out=$2
err=$3
case "$out" in /*) ;; *) out="$workdir/$out" ;; esac
case "$err" in /*) ;; *) err="$workdir/$err" ;; esac
: > "$err"
if [ ! -r "$workdir/pipeline.cnf" ]; then
	echo "runPipeline: $workdir/pipeline.cnf not found" >> "$err"
	exit 1
fi
awk -v errfile="$err" '
function finish() {
	if (phase != "" && program == "")
		print "runPipeline: phase " phase " has no program" >> errfile
}
/^[ \t]*#/ || /^[ \t]*$/ { next }
{ sub(/\r$/, ""); line = $0; sub(/^[ \t]+/, "", line); key = line; sub(/[ \t]*=.*/, "", key)
  value = line; if (!sub(/^[^=]*=[ \t]*/, "", value)) value = "" }
key == "PIPELINE" { print "PIPELINE " value; next }
key == "PHASE" { finish(); n++; phase = value; program = ""; print "PHASE " n ": " phase; next }
key == "program" { program = value; print "  program " value; next }
{ print "  " key " = " value }
END { finish(); print "finished " n " phase(s)" }
' "$workdir/pipeline.cnf" > "$out"
