// placeholder: no ad script
