#!/usr/bin/env bash
# Makes the asset databases that SQLiteAssetHelper copies on first open (src/main/assets/databases/<name>.db) from
# their SQL scripts in src/main/sql. The .db files are committed, so a build needs no sqlite3; run this after editing a script.
set -euo pipefail
cd "$(dirname "$0")/.."
for sql in src/main/sql/*.sql; do
  db=src/main/assets/databases/$(basename "$sql" .sql).db
  rm -f "$db"; sqlite3 "$db" < "$sql"; sqlite3 "$db" VACUUM
done
